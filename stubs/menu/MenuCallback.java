// Declaration of a menu library internal that DelegatingAdapter names.
package menu;

public interface MenuCallback {
    void notifyItem(MenuModel menu);

    boolean dispatchMenuItem(MenuModel menu, android.view.MenuItem item);
}
