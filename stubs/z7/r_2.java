// Stand-in for OkHttp's OkHttpClient.Builder: the settings the code writes, read by s_2.
package z7;

public class r_2 {
    public k_2 a = new k_2();
    /** Connection pool; null keeps OkHttp's own. */
    public s0.a_2 b;
    /** Connect, read and write timeouts in milliseconds (OkHttp's defaults are 10 s). */
    public int r = 10_000;
    public int s = 10_000;
    public int t = 10_000;
    /** Retry once on a failed connection. */
    public boolean f = true;
}
