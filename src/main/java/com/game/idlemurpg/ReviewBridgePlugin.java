/*
 * Exposes an in-app review request to the Capacitor web layer as the ReviewBridge plugin.
 * requestReview asks the Play review manager for a ReviewInfo, handleReviewFlowResult launches the
 * review UI with it, and handleLaunchResult settles the JavaScript call. The call is rejected on
 * any failure before launch and resolved once the launch task finishes.
 */
package com.game.idlemurpg;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

@CapacitorPlugin(name = "ReviewBridge")
public class ReviewBridgePlugin extends Plugin {
    private static final String TAG = "ReviewBridge";

    @PluginMethod
    public void requestReview(PluginCall call) {
        try {
            Activity a = getActivity();
            if (a == null) {
                call.reject("No activity");
                return;
            }
            // Uses the Activity itself as the context when no application context is available.
            Context appContext = a.getApplicationContext();
            if (appContext == null) {
                appContext = a;
            }
            ReviewManager manager = ReviewManagerFactory.create(appContext);
            // Both steps are asynchronous, so the PluginCall is settled only inside the listener
            // chain, never when this method returns.
            manager.requestReviewFlow().addOnCompleteListener(infoTask -> handleReviewFlowResult(call, manager, a, infoTask));
        } catch (Exception e) {
            Log.w(TAG, "requestReview", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "requestReview failed");
        }
    }

    private static void handleReviewFlowResult(
        final PluginCall call,
        ReviewManager reviewManager,
        Activity activity,
        Task flowTask
    ) {
        try {
            // A successful task that carries no result counts as a failure and is rejected with
            // the fallback message.
            if (flowTask.isSuccessful() && flowTask.getResult() != null) {
                ReviewInfo reviewInfo = (ReviewInfo) flowTask.getResult();
                reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(launchTask -> handleLaunchResult(call, launchTask));
                return;
            }
            Throwable err = flowTask.getException();
            call.reject(err != null && err.getMessage() != null ? err.getMessage() : "Review flow unavailable");
        } catch (Exception e) {
            Log.w(TAG, "requestReview complete", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "requestReview failed");
        }
    }

    public static void handleLaunchResult(
        final PluginCall call,
        Task launchTask
    ) {
        try {
            JSObject out = new JSObject();
            out.put("launched", true);
            // launched is always true here, and completed reflects only whether the launch task
            // succeeded, since the review API does not report whether a review was submitted.
            out.put("completed", launchTask.isSuccessful());
            call.resolve(out);
        } catch (Exception e) {
            Log.w(TAG, "launch resolve", e);
            // If building the result fails, the call still resolves with an empty result, so it is
            // never left pending on this path.
            call.resolve();
        }
    }
}
