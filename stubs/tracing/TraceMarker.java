// Declaration of a tracing helper that DelegatingAdapter names.
package tracing;

public class TraceMarker {
    public static void begin() {
    }
}
