// Stand-in for OkHttp's internal Util statics: a timeout in seconds checked and turned into milliseconds.
package a8;

import java.util.concurrent.TimeUnit;
import okhttp3.internal.Util;

public final class c_2 {
    private c_2() {
    }

    public static int b(long seconds) {
        return Util.checkDuration("timeout", seconds, TimeUnit.SECONDS);
    }
}
