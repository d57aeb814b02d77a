// Stand-in for the Play Games Services v2 SDK entry point: there is no Play Games service to connect to.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /** Nothing to set up: the stand-in clients hold their state in PlayGames. */
    public static void initialize(Context context) {
    }
}
