// Declaration of a emoji library internal that DelegatingAdapter names.
package androidx.emoji2.text;

public class o_2 {
    public Object l;
}
