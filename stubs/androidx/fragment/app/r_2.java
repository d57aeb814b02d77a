// Declaration of a fragment library internal that TaggedHolder names.
package androidx.fragment.app;

public class r_2 {
    public boolean j0;
}
