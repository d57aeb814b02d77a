package com.game.idlemurpg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the retention alarm that RetentionScheduler arms, and re-arms it once the device has
 * booted, since alarms do not survive a reboot.
 */
public class RetentionAlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_ALARM = "com.game.idlemurpg.RETENTION_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_ALARM.equals(action)) {
            RetentionScheduler.onAlarmFired(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            RetentionScheduler.onBoot(context);
        }
    }
}
