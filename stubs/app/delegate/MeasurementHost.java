// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

import android.content.Context;

public abstract class MeasurementHost {
    public MeasurementLogger logger;

    public static MeasurementHost obtain(Context context, Object params, Long initTime) {
        // This stub always throws; the library's factory builds and returns the host.
        throw new UnsupportedOperationException("No measurement service here");
    }

    public static void verifyInitialized(MeasurementLogger logger) {
        if (logger == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    public abstract boolean isEnabled();

    public abstract SessionObserver sessionObserver();

    public interface SessionObserver {
        void onSessionTimeout();
    }
}
