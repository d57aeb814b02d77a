/*
 * Checks ReviewBridge.requestReview end to end by posting the page's bridge message through
 * PageHarness and reading the JSON answer, once with the review flow granted and once with the
 * request failing. The failure is injected through a static setter on ReviewManagerFactory, so
 * reset clears it after each test; otherwise a failure set by one test would stay in effect for
 * the tests run after it.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.play.core.review.ReviewManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ReviewBridge's requestReview, through the page's bridge message, against the In-App Review stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class ReviewBridgeTest {
    @After
    public void reset() {
        ReviewManagerFactory.setRequestFailure(null);
    }

    /**
     * Starts a new harness page for every call and sends an empty options object; the answer has
     * success plus either data or error.
     */
    private static JSONObject requestReview() throws Exception {
        return PageHarness.start().call("ReviewBridge", "requestReview", new JSONObject());
    }

    @Test
    public void grantedFlowIsLaunchedAndCompletes() throws Exception {
        JSONObject answer = requestReview();
        // The whole answer is the assertion message, so a failure shows the error payload.
        assertTrue(answer.toString(), answer.getBoolean("success"));
        assertTrue(answer.getJSONObject("data").getBoolean("launched"));
        assertTrue(answer.getJSONObject("data").getBoolean("completed"));
    }

    @Test
    public void failedFlowRequestRejectsWithTheTaskMessage() throws Exception {
        // Set before the call, so the review request's task fails with this exception.
        ReviewManagerFactory.setRequestFailure(new Exception("Play Store not found"));
        JSONObject answer = requestReview();
        assertFalse(answer.getBoolean("success"));
        // The task's exception message reaches the page unchanged as error.message.
        assertEquals("Play Store not found", answer.getJSONObject("error").getString("message"));
    }
}
