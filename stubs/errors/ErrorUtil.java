// Declaration of a Rx error helper that DelegatingAdapter names.
package errors;

import io.reactivex.exceptions.Exceptions;

public final class ErrorUtil {
    public static void rethrowIfFatal(Throwable error) {
        Exceptions.throwIfFatal(error);
    }
}
