// Declaration of a measurement library internal that DelegatingAdapter names.
package q;

public final class e_2 {
    /** The index of a log level in d1_2.a. */
    public static int b(int level) {
        return level;
    }
}
