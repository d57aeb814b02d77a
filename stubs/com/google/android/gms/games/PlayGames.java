// Stand-in for Play Games' client factory: a plain sign-in service where nobody is signed in unless a test signs a player in.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    /** The player signed in to Play Games on this device, or null. */
    static volatile Player signedInPlayer;

    private PlayGames() {
    }

    /** Only tests call this (null signs the player out): the stand-in's sign-in UI never signs anyone in. */
    public static void setSignedInPlayer(Player player) {
        signedInPlayer = player;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
