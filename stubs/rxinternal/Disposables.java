// Declaration of a Rx internal that TaggedHolder names.
package rxinternal;

import rxdispose.Result;
import rxops.ObserverHolder;

public final class Disposables {
    /** Stores the subscription in the holder. */
    public static void set(ObserverHolder holder, Result result) {
        holder.upstream = result;
    }
}
