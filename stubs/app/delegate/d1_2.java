// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

public final class d1_2 {
    /** Log level index to channel number (1 errors, 2 warnings, 3 info, 4 debug, others verbose). */
    public static final int[] a = {0, 1, 2, 3, 4, 5};
}
