// Stand-in for Play In-App Review's ReviewManager: the flow request is granted and launching completes, telling nothing of what the user did.
package app.delegate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import s4.a_2;
import s4.b_2;
import s4.g_2;

public class o3_2 implements b_2 {
    /** When set, flow requests fail with it (only tests set it: the Play Store is otherwise reachable). */
    private static volatile Exception requestFailure;

    private final g_2 service;

    public o3_2(g_2 service) {
        this.service = service;
    }

    public static void setRequestFailure(Exception failure) {
        requestFailure = failure;
    }

    /** requestReviewFlow: grants a ReviewInfo. */
    public Task<a_2> u() {
        Exception failure = requestFailure;
        return failure != null ? Tasks.forException(failure) : Tasks.forResult(new a_2());
    }

    /** launchReviewFlow: completes once the flow is over; whether the user rated is never told. */
    public Task<Void> k(Activity activity, a_2 reviewInfo) {
        return Tasks.forResult(null);
    }
}
