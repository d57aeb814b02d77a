// Stand-in for Firebase Performance's OkHttp wrapper: runs the call and logs the network metric it would send.
package com.google.firebase.perf.network;

import android.util.Log;
import com.google.firebase.perf.FirebasePerformance;
import java.io.IOException;
import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    /** Runs the call; while collection is on, logs its method, URL, status (-1 on failure) and time. */
    public static Response execute(Call call) throws IOException {
        long start = System.currentTimeMillis();
        int code = -1;
        try {
            Response resp = call.execute();
            code = resp.code();
            return resp;
        } finally {
            if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
                Log.i("FirebasePerformance", "network metric " + call.request().method() + " "
                        + call.request().url() + " status=" + code + " ms=" + (System.currentTimeMillis() - start));
            }
        }
    }
}
