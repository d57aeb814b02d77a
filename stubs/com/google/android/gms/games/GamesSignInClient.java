// Stand-in for Play Games' sign-in client: reports the signed-in player; the interactive sign-in is cancelled.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    /**
     * The user cancels the sign-in UI: the task succeeds, and its result tells whether a player is
     * authenticated, which the cancel leaves as it was.
     */
    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }
}
