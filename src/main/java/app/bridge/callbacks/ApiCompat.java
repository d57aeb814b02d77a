/*
 * Static helpers that touch NotificationChannel, ColorSpace and the colour-space and config fields
 * of BitmapFactory.Options, so callers reach these platform types through one class.
 */
package app.bridge.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class ApiCompat {
    public static NotificationChannel createNotificationChannel(String channelId, String name) {
        // New channels start at default importance.
        return new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static ColorSpace getSrgbColorSpace() {
        return ColorSpace.get(ColorSpace.Named.SRGB);
    }

    public static void setPreferredColorSpace(BitmapFactory.Options opts, ColorSpace colorSpace) {
        // Decoding with these options requests output in the given space.
        opts.inPreferredColorSpace = colorSpace;
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options opts) {
        // Null hands the colour-space choice back to the decoder.
        opts.inPreferredColorSpace = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options opts) {
        opts.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options opts) {
        opts.outConfig = null;
    }
}
