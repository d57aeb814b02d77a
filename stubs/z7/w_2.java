// Stand-in for OkHttp's Response (with its ResponseBody and okio BufferedSource): wraps a real okhttp3.Response.
package z7;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.Response;

public class w_2 implements Closeable {
    private final Response real;
    /** HTTP status code. */
    public final int n;
    /** Body, or null when the response has none. */
    public final Body q;

    public w_2(Response real) {
        this.real = real;
        this.n = real.code();
        this.q = real.body() != null ? new Body(real.body()) : null;
    }

    /** The named header's last value, or null. */
    public static String a(String name, w_2 resp) {
        return resp.real.header(name);
    }

    @Override
    public void close() {
        real.close();
    }

    /** Stand-in for ResponseBody. */
    public static final class Body {
        private final okhttp3.ResponseBody real;

        Body(okhttp3.ResponseBody real) {
            this.real = real;
        }

        /** Content length in bytes, or -1 when unknown. */
        public long a() {
            return real.contentLength();
        }

        public Source d() {
            return new Source(real);
        }

        /** The whole body as text (charset from Content-Type, else UTF-8). */
        public String e() throws IOException {
            return real.string();
        }
    }

    /** Stand-in for okio's BufferedSource over the body. */
    public static final class Source {
        private final okhttp3.ResponseBody real;

        Source(okhttp3.ResponseBody real) {
            this.real = real;
        }

        public InputStream A() {
            return real.byteStream();
        }
    }
}
