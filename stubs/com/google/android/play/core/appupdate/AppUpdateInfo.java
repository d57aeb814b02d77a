// Stand-in for Play Core's AppUpdateInfo: what the store says about an update of this app.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;

public final class AppUpdateInfo {
    /** 1 no update available, 2 update available, 3 an update started earlier is in progress. */
    public final int updateAvailability;
    /** The intent that starts the immediate update flow, or null. */
    public final PendingIntent activeIntentSender;
    public final int availableVersionCode;
    /** Set once the update flow has been started for this info. */
    public boolean updateFlowStarted;

    public AppUpdateInfo(int updateAvailability, PendingIntent activeIntentSender, int availableVersionCode) {
        this.updateAvailability = updateAvailability;
        this.activeIntentSender = activeIntentSender;
        this.availableVersionCode = availableVersionCode;
    }
}
