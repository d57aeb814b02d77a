// Stand-in for OkHttp's Request.Builder: hands each setting to a real okhttp3.Request.Builder.
package a3;

import okhttp3.Request;
import okhttp3.RequestBody;

public class a_2 {
    private final Request.Builder real = new Request.Builder();

    /** The argument is the shrinker's merged-class id; it selects nothing here. */
    public a_2(int kind) {
    }

    /** Sets the URL. */
    public a_2 v(String url) {
        real.url(url);
        return this;
    }

    /** Sets a header, replacing any value of the same name. */
    public a_2 p(String name, String value) {
        real.header(name, value);
        return this;
    }

    /** Sets the method and its body (null for GET). */
    public a_2 s(String method, RequestBody body) {
        real.method(method, body);
        return this;
    }

    public Request g() {
        return real.build();
    }
}
