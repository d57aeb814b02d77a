// Declaration of a WebView boundary helper that DelegatingAdapter names.
package boundary;

import java.lang.reflect.InvocationHandler;

public final class BoundaryReflection {
    public static Object castTo(Class<?> type, InvocationHandler handler) {
        return BoundaryCasts.castTo(type, handler);
    }
}
