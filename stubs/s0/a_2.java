// Stand-in for OkHttp's ConnectionPool: a real okhttp3.ConnectionPool keeping that many idle connections.
package s0;

import java.util.concurrent.TimeUnit;
import okhttp3.ConnectionPool;

public class a_2 {
    public final ConnectionPool real;

    public a_2(int maxIdleConnections) {
        real = new ConnectionPool(maxIdleConnections, 5, TimeUnit.MINUTES);
    }
}
