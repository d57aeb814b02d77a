// Declaration of a appcompat internal that DelegatingAdapter names.
package androidx.appcompat.widget;

import menu.MenuCallback;

public class ActionMenuView {
    public MenuCallback F;
    public Object K;
}
