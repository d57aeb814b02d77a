// Declaration of a appcompat internal that DelegatingAdapter names.
package androidx.appcompat.widget;

public class Toolbar {
    public MenuHost Q;
    public Object S;

    public interface MenuHost {
        boolean handlesSelection();
    }
}
