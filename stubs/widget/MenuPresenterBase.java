// Declaration of a menu library internal that DelegatingAdapter names.
package widget;

import menu.MenuModel;
import menu.PresenterCallback;

public class MenuPresenterBase {
    public PresenterCallback callback;
    public MenuModel menu;
}
