/*
 * Connects a Capacitor web layer to Play Games Services and Google Sign-In, and answers each
 * plugin call with a JSObject or a rejection message. The Play Games sign-in path is: check the
 * activity and Play services, initialize the SDK, then on the UI thread ask isAuthenticated, and
 * either load the current player or open the sign-in UI. Google account methods share one
 * email-and-profile GoogleSignInClient builder. The interactive Google flow goes out through
 * startActivityForResult and returns in googleSignInResult. Async results settle through a
 * CallGuard that wraps the call, and several paths post a timeout on the shared main-thread
 * handler.
 */
package com.game.idlemurpg;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import app.bridge.callbacks.CallGuard;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

@CapacitorPlugin(name = "PlayGamesBridge")
public class PlayGamesBridgePlugin extends Plugin {

    /**
     * Log tag shared by every warning in this class, including the static sign-out callbacks.
     */
    private static final String TAG = "PlayGamesBridge";
    /**
     * One 5000 ms budget covers silent Play Games sign-in, getPlayer and silent Google sign-in,
     * measured from when the timeout is posted.
     */
    private static final long PGS_TIMEOUT_MS = 5000L;
    /**
     * Bound to the main looper, so timeout runnables run on the UI thread; it is also handed to
     * every guard resolve or reject.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a write in ensureSdk on one thread is seen by isAvailable on another; it
     * stays false until initialize returns without throwing.
     */
    private volatile boolean sdkInitialized = false;

    /**
     * Initializes the Play Games SDK at most once per plugin instance, using the application
     * context. If there is no activity, or initialize throws, the flag stays false and the next
     * call tries again.
     */
    private void ensureSdk() {
        try {
            if (!sdkInitialized && getActivity() != null) {
                PlayGamesSdk.initialize(getActivity().getApplicationContext());
                sdkInitialized = true;
            }
        } catch (Exception e) {
            Log.w(TAG, "ensureSdk", e);
        }
    }

    /**
     * Returns false rather than throwing when there is no activity or the availability check
     * fails, so callers can use it as a plain guard.
     */
    private boolean isPlayServicesReady() {
        try {
            AppCompatActivity activity = getActivity();
            if (activity == null)
                return false;
            GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
            int r = availability.isGooglePlayServicesAvailable(activity);
            // Any status other than SUCCESS (missing, outdated, disabled) counts as not ready.
            return r == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            Log.w(TAG, "isPlayServicesReady", e);
            return false;
        }
    }

    /**
     * Never rejects: any failure becomes available=false. ensureSdk runs first, so the first call
     * can both initialize the SDK and report true. Both Play services and the SDK flag must hold.
     */
    @PluginMethod
    public void isAvailable(PluginCall call) {
        try {
            ensureSdk();
            JSObject r = new JSObject();
            r.put("available", isPlayServicesReady() && sdkInitialized);
            call.resolve(r);
        } catch (Exception e) {
            Log.w(TAG, "isAvailable", e);
            JSObject r = new JSObject();
            r.put("available", false);
            call.resolve(r);
        }
    }

    /**
     * Checks for an existing Play Games session without showing UI. It rejects if none exists or
     * the 5 s timeout fires first.
     */
    @PluginMethod
    public void signInSilent(PluginCall call) {
        try {
            signInInternal(call, true);
        } catch (Exception e) {
            Log.w(TAG, "signInSilent", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
        }
    }

    /**
     * May show the Play Games sign-in UI. No timeout is posted for this path, so the call waits as
     * long as the user and the player load take.
     */
    @PluginMethod
    public void signInInteractive(PluginCall call) {
        try {
            signInInternal(call, false);
        } catch (Exception e) {
            Log.w(TAG, "signInInteractive", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
        }
    }

    /**
     * The checks run in order: activity, Play services, then SDK init. The first check that fails
     * rejects the plain call before any guard or timeout exists. For silent sign-in the timeout is
     * posted before the UI-thread hop, so the 5 s cover both the auth check and the player load
     * that follows.
     */
    private void signInInternal(PluginCall call, boolean silent) {
        try {
            AppCompatActivity activity = getActivity();
            if (activity == null) {
                call.reject("No activity");
                return;
            }
            if (!isPlayServicesReady()) {
                call.reject("Google Play services not available");
                return;
            }
            ensureSdk();
            CallGuard guard = new CallGuard(call);
            if (silent) {
                guard.timeoutTask = () -> guard.reject(mainHandler, "Play Games timeout");
                mainHandler.postDelayed(guard.timeoutTask, PGS_TIMEOUT_MS);
            }
            activity.runOnUiThread(() -> runSignInWithAuthCheck(activity, guard, silent));
        } catch (Exception e) {
            Log.w(TAG, "signInInternal", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
        }
    }

    /**
     * A failed isAuthenticated task is treated like a negative answer. Silent mode rejects, and
     * interactive mode falls through to signIn. When already authenticated, the player is loaded
     * through the same guard, so a silent timeout still applies.
     */
    private void runSignInWithAuthCheck(Activity a, CallGuard guard, boolean silent) {
        try {
            Task<AuthenticationResult> authTask = PlayGames.getGamesSignInClient(a).isAuthenticated();
            authTask.addOnCompleteListener(t -> {
                try {
                    if (t.isSuccessful() && t.getResult() != null && t.getResult().isAuthenticated()) {
                        resolvePlayer(guard);
                        return;
                    }
                    if (silent) {
                        guard.reject(mainHandler, "Not signed in to Play Games");
                        return;
                    }
                    // Not yet authenticated: fall back to the interactive Play Games sign-in
                    PlayGames.getGamesSignInClient(a).signIn()
                            .addOnCompleteListener(task -> onSignInComplete(guard, task));
                } catch (Exception e) {
                    Log.w(TAG, "isAuthenticated complete", e);
                    guard.reject(mainHandler,
                            e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "signIn", e);
            guard.reject(mainHandler, e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
        }
    }

    /**
     * Success only triggers a player load; the result comes from resolvePlayer. On failure the
     * exception message is used, and the default text is restored if that message is null.
     */
    public void onSignInComplete(CallGuard guard, Task<AuthenticationResult> task) {
        try {
            if (task.isSuccessful()) {
                resolvePlayer(guard);
            } else {
                String err = "Play Games sign-in failed";
                if (task.getException() != null)
                    err = task.getException().getMessage();
                guard.reject(mainHandler, err != null ? err : "Play Games sign-in failed");
            }
        } catch (Exception e) {
            Log.w(TAG, "signIn complete", e);
            guard.reject(mainHandler, e.getMessage() != null ? e.getMessage() : "Play Games sign-in error");
        }
    }

    /**
     * The plain call is passed to the UI thread. The PluginCall overload of resolvePlayer then
     * wraps it in a guard with a 5 s timeout.
     */
    @PluginMethod
    public void getPlayer(PluginCall call) {
        try {
            Activity a = getActivity();
            if (a == null) {
                call.reject("No activity");
                return;
            }
            ensureSdk();
            a.runOnUiThread(() -> runGetPlayerUi(call));
        } catch (Exception e) {
            Log.w(TAG, "getPlayer", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "getPlayer failed");
        }
    }

    private void runGetPlayerUi(PluginCall call) {
        try {
            resolvePlayer(call);
        } catch (Exception e) {
            Log.w(TAG, "getPlayer ui", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "getPlayer failed");
        }
    }

    /**
     * Overload used by getPlayer: it creates a fresh guard, arms the timeout, then shares the
     * loading logic with the sign-in path.
     */
    private void resolvePlayer(PluginCall call) {
        CallGuard guard = new CallGuard(call);
        guard.timeoutTask = () -> guard.reject(mainHandler, "Play Games timeout");
        mainHandler.postDelayed(guard.timeoutTask, PGS_TIMEOUT_MS);
        resolvePlayer(guard);
    }

    /**
     * Both listeners use the main-thread executor, so the guard is settled on the UI thread
     * whether loading succeeds or fails.
     */
    private void resolvePlayer(CallGuard guard) {
        try {
            AppCompatActivity activity = getActivity();
            if (activity == null) {
                guard.reject(mainHandler, "No activity");
                return;
            }
            PlayersClient playersClient = PlayGames.getPlayersClient(activity);
            Task<Player> playerTask = playersClient.getCurrentPlayer();
            playerTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, player -> onPlayerLoaded(guard, player));
            playerTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, error -> onPlayerLoadFailed(guard, error));
        } catch (Exception e) {
            Log.w(TAG, "resolvePlayer", e);
            guard.reject(mainHandler, e.getMessage() != null ? e.getMessage() : "Could not load player");
        }
    }

    /**
     * A null from playerToJs means the player had no usable id, which is reported as a rejection
     * and not as an empty result.
     */
    public void onPlayerLoaded(CallGuard guard, Player player) {
        try {
            JSObject res = playerToJs(player);
            if (res == null) {
                guard.reject(mainHandler, "No Play Games player");
                return;
            }
            guard.resolve(mainHandler, res);
        } catch (Exception e) {
            Log.w(TAG, "resolvePlayer success", e);
            guard.reject(mainHandler, e.getMessage() != null ? e.getMessage() : "Could not load player");
        }
    }

    public void onPlayerLoadFailed(CallGuard guard, Exception e) {
        String err = e.getMessage() != null ? e.getMessage() : "Could not load player";
        guard.reject(mainHandler, err);
    }

    /**
     * Returns null when the id is null or empty; a null display name becomes "". For example, id
     * "p1" with no name gives {playerId:"p1", displayName:""}.
     */
    private JSObject playerToJs(Player player) {
        String playerId = player.getPlayerId();
        if (playerId == null || playerId.isEmpty())
            return null;
        JSObject res = new JSObject();
        res.put("playerId", playerId);
        String name = player.getDisplayName();
        res.put("displayName", name != null ? name : "");
        return res;
    }

    /**
     * Same contract as playerToJs for Google accounts: null without an id, empty strings for a
     * missing email or name.
     */
    private JSObject accountToJs(GoogleSignInAccount account) {
        String googleId = account.getId();
        if (googleId == null || googleId.isEmpty())
            return null;
        JSObject res = new JSObject();
        res.put("googleId", googleId);
        String email = account.getEmail();
        res.put("email", email != null ? email : "");
        String name = account.getDisplayName();
        res.put("displayName", name != null ? name : "");
        return res;
    }

    /**
     * Asks for email and profile on top of the default sign-in, so accountToJs can fill those
     * fields. Returns null instead of throwing; the sign-in methods turn that null into a
     * rejection, and sign-out turns it into a resolve.
     */
    private GoogleSignInClient googleIdClient() {
        try {
            AppCompatActivity a = getActivity();
            if (a == null)
                return null;
            GoogleSignInOptions opts = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            return GoogleSignIn.getClient(a, opts);
        } catch (Exception e) {
            Log.w(TAG, "googleIdClient", e);
            return null;
        }
    }

    /**
     * Reads only the locally cached account and starts no sign-in. With no account or no id it
     * still resolves, with googleId set to an empty string, so callers must test that field rather
     * than expect a rejection.
     */
    @PluginMethod
    public void getGoogleAccount(PluginCall call) {
        try {
            AppCompatActivity a = getActivity();
            if (a == null) {
                call.reject("No activity");
                return;
            }
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(a);
            if (account != null) {
                String gid = account.getId();
                if (gid != null && !gid.isEmpty()) {
                    JSObject r = accountToJs(account);
                    if (r == null) {
                        r = new JSObject();
                        r.put("googleId", "");
                        call.resolve(r);
                        return;
                    }
                    call.resolve(r);
                    return;
                }
            }
            JSObject empty = new JSObject();
            empty.put("googleId", "");
            call.resolve(empty);
        } catch (Exception e) {
            Log.w(TAG, "getGoogleAccount", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "getGoogleAccount failed");
        }
    }

    /**
     * The timeout is posted on the plain calling thread before the UI-thread hop, so the 5 s also
     * cover any delay in reaching the UI thread.
     */
    @PluginMethod
    public void silentGoogleSignIn(PluginCall call) {
        try {
            Activity a = getActivity();
            if (a == null) {
                call.reject("No activity");
                return;
            }
            GoogleSignInClient client = googleIdClient();
            if (client == null) {
                call.reject("No Google Sign-In client");
                return;
            }
            CallGuard guard = new CallGuard(call);
            guard.timeoutTask = () -> guard.reject(mainHandler, "Silent Google Sign-In timeout");
            mainHandler.postDelayed(guard.timeoutTask, PGS_TIMEOUT_MS);
            a.runOnUiThread(() -> runSilentSignInUi(client, guard, a));
        } catch (Exception e) {
            Log.w(TAG, "silentGoogleSignIn", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "Silent Google Sign-In failed");
        }
    }

    private void runSilentSignInUi(GoogleSignInClient client, CallGuard guard, Activity a) {
        try {
            Task<GoogleSignInAccount> task = client.silentSignIn();
            task.addOnCompleteListener(t -> onSilentSignInComplete(guard, a, t));
        } catch (Exception e) {
            Log.w(TAG, "silentGoogleSignIn ui", e);
            guard.reject(mainHandler,
                    e.getMessage() != null ? e.getMessage() : "Silent Google Sign-In failed");
        }
    }

    /**
     * The fallbacks are tried in order: the fresh silent result, then the cached last account,
     * then a rejection. An ApiException adds its status code, so status 4 gives "Silent Google
     * Sign-In failed (code 4)". Any other exception leaves code at -1, which adds no suffix.
     */
    private void onSilentSignInComplete(CallGuard guard, Activity a, Task<GoogleSignInAccount> t) {
        try {
            if (t.isSuccessful() && t.getResult() != null) {
                GoogleSignInAccount account = t.getResult();
                JSObject r = accountToJs(account);
                if (r != null) {
                    guard.resolve(mainHandler, r);
                    return;
                }
            }
            // Fall back to the account cached from an earlier sign-in
            GoogleSignInAccount la = GoogleSignIn.getLastSignedInAccount(a);
            if (la != null) {
                JSObject r = accountToJs(la);
                if (r != null) {
                    guard.resolve(mainHandler, r);
                    return;
                }
            }
            String err = "Silent Google Sign-In failed";
            if (t.getException() != null) {
                int code = -1;
                if (t.getException() instanceof ApiException) {
                    code = ((ApiException) t.getException()).getStatusCode();
                }
                err += code >= 0 ? (" (code " + code + ")") : "";
            }
            guard.reject(mainHandler, err);
        } catch (Exception e) {
            Log.w(TAG, "silentGoogleSignIn complete", e);
            guard.reject(mainHandler,
                    e.getMessage() != null ? e.getMessage() : "Silent Google Sign-In failed");
        }
    }

    @PluginMethod
    public void interactiveGoogleSignIn(PluginCall call) {
        try {
            Activity a = getActivity();
            if (a == null) {
                call.reject("No activity");
                return;
            }
            GoogleSignInClient client = googleIdClient();
            if (client == null) {
                call.reject("No Google Sign-In client");
                return;
            }
            Intent signInIntent = client.getSignInIntent();
            startActivityForResult(call, signInIntent, "googleSignInResult");
        } catch (Exception e) {
            Log.w(TAG, "interactiveGoogleSignIn", e);
            call.reject(e.getMessage() != null ? e.getMessage() : "Google Sign-In failed");
        }
    }

    /**
     * A null call means there is nothing left to settle, so the result is dropped.
     */
    @ActivityCallback
    public void googleSignInResult(PluginCall call, ActivityResult activityResult) {
        if (call == null) {
            return;
        }
        // A missing ActivityResult is passed on as null intent data, so any failure is reported
        // through the task rather than here.
        Intent data = activityResult != null ? activityResult.getData() : null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            JSObject out = accountToJs(account);
            if (out == null) {
                call.reject("Google Sign-In returned no account id");
                return;
            }
            call.resolve(out);
        } catch (ApiException e) {
            int code = e.getStatusCode();
            // Cancellation gets its own message. Both branches pass the status code as the
            // rejection code, so callers can tell cancellation apart from other errors without
            // parsing text.
            if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                call.reject("The user canceled the sign-in flow.", String.valueOf(code));
            } else {
                call.reject("Google Sign-In failed (code " + code + ")", String.valueOf(code));
            }
        } catch (Exception e) {
            call.reject(e.getMessage() != null ? e.getMessage() : "Google Sign-In failed");
        }
    }

    public static void onSignOutGoogle(PluginCall call, Task<Void> task) {
        // A failed sign-out is resolved by the failure listener alone.
        if (task.getException() == null) call.resolve();
    }

    /**
     * Sign-out failure is logged but still resolves the call, so callers never see a sign-out
     * rejection from this path.
     */
    public static void onSignOutGoogleFailure(PluginCall call, Exception e) {
        Log.w(TAG, "signOutGoogle", e);
        call.resolve();
    }

    /**
     * Every exit resolves, including a missing activity, a missing client and a thrown exception.
     * The sign-out is best effort from the caller's point of view.
     */
    @PluginMethod
    public void signOutGoogle(PluginCall call) {
        try {
            Activity a = getActivity();
            if (a == null) {
                call.resolve();
                return;
            }
            GoogleSignInClient client = googleIdClient();
            if (client == null) {
                call.resolve();
                return;
            }
            Task<Void> task = client.signOut();
            // The complete listener runs on failure too, but leaves a failed sign-out to the
            // failure listener, so the call is resolved once.
            task.addOnCompleteListener(t -> onSignOutGoogle(call, t));
            OnFailureListener onFailure = error -> onSignOutGoogleFailure(call, error);
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailure);
        } catch (Exception e) {
            Log.w(TAG, "signOutGoogle", e);
            call.resolve();
        }
    }

    /**
     * Signs out only the Google Sign-In client; no Play Games sign-out call is made here.
     */
    @PluginMethod
    public void signOut(PluginCall call) {
        signOutGoogle(call);
    }
}
