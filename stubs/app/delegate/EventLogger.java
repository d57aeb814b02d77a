// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

import android.os.Bundle;

public interface EventLogger {
    void logEventWithFlags(String origin, String name, Bundle params, boolean adUnit, boolean realtime, long timestamp);
}
