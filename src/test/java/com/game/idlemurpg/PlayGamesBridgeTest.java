/*
 * Exercises PlayGamesBridge through PageHarness. Each test posts bridge messages and reads the
 * success flag, data or error message of the answer. Signed-in state is set through static setters
 * on PlayGames and GoogleSignIn. signOutEveryone clears them after each test, so one test's player
 * or account does not carry into the next. The last test builds CallGuard objects directly around
 * a PluginCall and moves the main looper's clock. It checks that a guard answers its call once,
 * and that the scheduled timeout rejects a call left open.
 */
package com.game.idlemurpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.bridge.callbacks.CallGuard;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** PlayGamesBridge jobs, through the page's bridge messages, against the plain sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class PlayGamesBridgeTest {
    private PageHarness page;

    @Before
    public void setUp() {
        page = PageHarness.start();
    }

    @After
    public void signOutEveryone() {
        PlayGames.setSignedInPlayer(null);
        GoogleSignIn.setSignedInAccount(null);
    }

    /**
     * Every method here is sent with empty options. The answer is null if it did not arrive while
     * the looper idled.
     */
    private JSONObject call(String method) throws Exception {
        return page.call("PlayGamesBridge", method, new JSONObject());
    }

    /**
     * On failure the whole answer becomes the assertion message, which makes a wrong outcome
     * readable; on success the data object is returned.
     */
    private JSONObject data(String method) throws Exception {
        JSONObject answer = call(method);
        assertTrue(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    /**
     * The opposite of data: asserts failure and returns the error message.
     */
    private String error(String method) throws Exception {
        JSONObject answer = call(method);
        assertFalse(answer.toString(), answer.getBoolean("success"));
        return answer.getJSONObject("error").getString("message");
    }

    @Test
    public void playGamesSignInAndPlayer() throws Exception {
        // isAvailable answers true before anyone has signed in.
        assertTrue(data("isAvailable").getBoolean("available"));
        // With no player set, the silent sign-in rejects with this exact message.
        assertEquals("Not signed in to Play Games", error("signInSilent"));
        // The interactive sign-in is cancelled, so no player can be loaded.
        error("signInInteractive");
        error("getPlayer");

        // The player has id p-1 and a null display name.
        PlayGames.setSignedInPlayer(new Player("p-1", null));
        assertEquals("p-1", data("signInSilent").getString("playerId"));
        // The null display name reaches the page as an empty string.
        assertEquals("", data("getPlayer").getString("displayName"));
    }

    @Test
    public void googleAccountSilentSignInAndSignOut() throws Exception {
        // With no account, the bridge answers success with an empty googleId instead of an error.
        assertEquals("", data("getGoogleAccount").getString("googleId"));
        // The failure message carries the status code of the failed silent sign-in.
        assertEquals("Silent Google Sign-In failed (code 4)", error("silentGoogleSignIn"));

        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-1", "ann@example.com", "Ann"));
        // Once an account is set, the silent sign-in answers with that account's fields.
        assertEquals("ann@example.com", data("silentGoogleSignIn").getString("email"));
        // Offline the silent sign-in fails, and the cached account answers instead.
        ConnectivityManager cm = page.activity().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("g-1", data("silentGoogleSignIn").getString("googleId"));
        // The cached account also stays readable through getGoogleAccount.
        assertEquals("Ann", data("getGoogleAccount").getString("displayName"));

        data("signOutGoogle");
        assertEquals("", data("getGoogleAccount").getString("googleId"));
        // After signing out, the silent sign-in fails with a different code than before any
        // account was set.
        assertEquals("Silent Google Sign-In failed (code 7)", error("silentGoogleSignIn"));
        // signOut succeeds even with nobody signed in.
        data("signOut");
    }

    @Test
    public void cancelledInteractiveGoogleSignInRejectsWithItsCode() throws Exception {
        // Uses post, because the answer waits for the sign-in screen's result.
        String id = page.post("PlayGamesBridge", "interactiveGoogleSignIn", new JSONObject());
        ShadowActivity activity = shadowOf(page.activity());
        Intent signIn = activity.getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data is how the user backing out of the screen looks to the
        // activity.
        activity.receiveResult(signIn, Activity.RESULT_CANCELED, null);
        JSONObject answer = page.await(id);
        assertFalse(answer.getBoolean("success"));
        // The page receives the code as a string, not as a number.
        assertEquals("12501", answer.getJSONObject("error").getString("code"));
    }

    /** A guard as the plugin sets one up: its call rejected by a timeout task due in 5 s. */
    private CallGuard guard(Handler main, String callbackId) {
        // The call is wired to the activity's bridge, so its answers go to the page and appear in
        // page.received().
        PluginCall call = new PluginCall(new MessageHandler(page.activity().getBridge()), "PlayGamesBridge",
                callbackId, "signInSilent", new JSObject());
        CallGuard guard = new CallGuard(call);
        // The timeout task is stored on the guard and posted to fire 5000 ms from now on the main
        // looper.
        guard.timeoutTask = () -> guard.reject(main, "Play Games timeout");
        main.postDelayed(guard.timeoutTask, 5000L);
        return guard;
    }

    /**
     * A call answered twice would show here as two entries, which the single-answer checks rely
     * on.
     */
    private List<JSONObject> answers(String callbackId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : page.received()) {
            if (callbackId.equals(m.optString("callbackId"))) out.add(m);
        }
        return out;
    }

    @Test
    public void guardSettlesOnceAndTimesOutAfterFiveSeconds() throws Exception {
        Handler main = new Handler(Looper.getMainLooper());
        CallGuard answered = guard(main, "answered");
        CallGuard silent = guard(main, "silent");
        // answered settles first through resolve, so the later reject must have no effect.
        answered.resolve(main, new JSObject());
        answered.reject(main, "late");
        // 4999 ms leaves the silent guard's timeout one millisecond short, so it has no answer
        // yet.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertTrue(answers("silent").isEmpty());
        // The last millisecond brings the clock to 5000 ms and runs the timeout, which rejects
        // silent; the resolve after it must then have no effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        silent.resolve(main, new JSObject());
        page.idle();

        // Each call got exactly one answer, and it was the first one given.
        assertEquals(1, answers("answered").size());
        assertTrue(answers("answered").get(0).getBoolean("success"));
        assertEquals(1, answers("silent").size());
        assertEquals("Play Games timeout", answers("silent").get(0).getJSONObject("error").getString("message"));
    }
}
