// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

import android.os.Bundle;

public abstract class SessionManager {
    public Object owner;

    public abstract void assertOnWorkerThread();

    public abstract void assertInitialized();

    public abstract Prefs preferences();

    public abstract MeasurementLogger logger();

    public abstract Events events();

    public abstract static class Prefs {
        public BooleanValue startNewSession;
        public LongValue lastActiveTime;
        public LongValue sessionId;
        public StringValue sessionStartExtra;

        public abstract boolean isSessionTimedOut(long now);
    }

    public interface BooleanValue {
        boolean get();

        void set(boolean value);
    }

    public interface LongValue {
        void set(long value);
    }

    public interface StringValue {
        String get();
    }

    public interface Events {
        void setUserProperty(long timestamp, Object value, String origin, String name);

        void logEvent(String origin, String name, Bundle params, long timestamp);
    }
}
