// Declaration of a Rx internal that TaggedHolder names.
package rxinternal;

import io.reactivex.disposables.Disposable;
import rxops.ObserverHolder;

public final class Disposables {
    /** Stores the subscription in the holder. */
    public static void set(ObserverHolder holder, Disposable result) {
        holder.upstream = result;
    }
}
