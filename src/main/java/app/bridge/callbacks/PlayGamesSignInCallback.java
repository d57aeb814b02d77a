package app.bridge.callbacks;

import com.game.idlemurpg.PlayGamesBridgePlugin;
import com.google.android.gms.games.Player;

/**
 * Handles player-load success and failure as well as sign-in completion. All three share one
 * CallGuard, so the call settles only once.
 */
public final class PlayGamesSignInCallback implements o4.e_2, o4.d_2, o4.c_2 {
    public final PlayGamesBridgePlugin plugin;
    public final CallGuard session;

    public PlayGamesSignInCallback(PlayGamesBridgePlugin plugin, CallGuard session) {
        this.plugin = plugin;
        this.session = session;
    }

    @Override
    public void onSuccess(Object result) {
        Player player = (Player) result;
        PlayGamesBridgePlugin.onPlayerLoaded(this.plugin, this.session, player);
    }

    @Override
    public void onFailure(Exception exception) {
        PlayGamesBridgePlugin.onPlayerLoadFailed(this.plugin, this.session, exception);
    }

    @Override
    public void onComplete(o4.g_2 task) {
        PlayGamesBridgePlugin.onSignInComplete(this.plugin, this.session, task);
    }
}
