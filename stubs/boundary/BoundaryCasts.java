// Declaration of a WebView boundary helper that TaggedHolder names.
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class BoundaryCasts {
    /** Presents an invocation handler as the given boundary interface (null stays null). */
    public static Object castTo(Class<?> type, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return Proxy.newProxyInstance(BoundaryCasts.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
