// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

import android.os.Bundle;

public interface EventInterceptor {
    void onLogEvent(String origin, String eventName, Bundle params);
}
