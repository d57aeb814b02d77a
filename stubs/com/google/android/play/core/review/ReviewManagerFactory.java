// Stand-in for Play In-App Review's ReviewManagerFactory: the flow request is granted and launching completes, telling nothing of what the user did.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    /** When set, flow requests fail with it (only tests set it: the Play Store is otherwise reachable). */
    private static volatile Exception requestFailure;

    private ReviewManagerFactory() {
    }

    public static void setRequestFailure(Exception failure) {
        requestFailure = failure;
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            /** Grants a ReviewInfo. */
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Exception failure = requestFailure;
                return failure != null ? Tasks.forException(failure) : Tasks.forResult(new ReviewInfo());
            }

            /** Completes once the flow is over; whether the user rated is never told. */
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Tasks.forResult(null);
            }
        };
    }
}
