// Stand-in for OkHttp's Dispatcher (okhttp3.Dispatcher): keeps the per-host request limit and hands it to a real one.
package z7;

public class k_2 {
    /** The real dispatcher the built client runs its calls through. */
    public final okhttp3.Dispatcher real = new okhttp3.Dispatcher();
    /** Most requests run at once against one host (OkHttp's default is 5). */
    public int a = 5;

    /** Applies the limit set in {@link #a}; calls waiting for a slot then run. */
    public boolean c() {
        real.setMaxRequestsPerHost(a);
        return true;
    }
}
