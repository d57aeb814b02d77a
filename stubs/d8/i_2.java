// Stand-in for OkHttp's RealCall (client.newCall(request)): runs the request on the real client.
package d8;

import java.io.IOException;
import okhttp3.Call;
import okhttp3.Request;
import z7.s_2;
import z7.w_2;

public class i_2 {
    private final Call real;

    public i_2(s_2 client, Request request) {
        real = client.real.newCall(request);
    }

    public Request request() {
        return real.request();
    }

    /** Runs the request on this thread and answers the response. */
    public w_2 execute() throws IOException {
        return new w_2(real.execute());
    }
}
