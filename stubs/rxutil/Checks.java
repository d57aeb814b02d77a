// Declaration of a Rx helper that TaggedHolder names.
package rxutil;

import io.reactivex.internal.functions.ObjectHelper;

public final class Checks {
    public static void requireNonNull(Object value, String message) {
        ObjectHelper.requireNonNull(value, message);
    }
}
