/*
 * Registered as success, failure and completion listener, it relays each outcome to
 * PlayGamesBridgePlugin. Every handler receives the same CallGuard instance, whose flag lets the
 * guarded call settle only once.
 */
package app.bridge.callbacks;

import com.game.idlemurpg.PlayGamesBridgePlugin;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public final class PlayGamesSignInCallback implements OnSuccessListener, OnFailureListener, OnCompleteListener {
    public final PlayGamesBridgePlugin plugin;
    /**
     * The one piece of state shared by all three handlers.
     */
    public final CallGuard session;

    public PlayGamesSignInCallback(PlayGamesBridgePlugin plugin, CallGuard session) {
        this.plugin = plugin;
        this.session = session;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast assumes the task result is a Player; any other type throws ClassCastException.
        Player player = (Player) result;
        this.plugin.onPlayerLoaded(this.session, player);
    }

    @Override
    public void onFailure(Exception exception) {
        this.plugin.onPlayerLoadFailed(this.session, exception);
    }

    @Override
    public void onComplete(Task task) {
        this.plugin.onSignInComplete(this.session, task);
    }
}
