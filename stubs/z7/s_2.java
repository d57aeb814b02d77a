// Stand-in for OkHttp's OkHttpClient: builds a real okhttp3.OkHttpClient from the builder's fields.
package z7;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class s_2 {
    public final OkHttpClient real;

    public s_2(r_2 b) {
        OkHttpClient.Builder ob = new OkHttpClient.Builder()
                .connectTimeout(b.r, TimeUnit.MILLISECONDS)
                .readTimeout(b.s, TimeUnit.MILLISECONDS)
                .writeTimeout(b.t, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(b.f);
        if (b.a != null) ob.dispatcher(b.a.real);
        if (b.b != null) ob.connectionPool(b.b.real);
        real = ob.build();
    }
}
