// Declaration of a menu library internal that DelegatingAdapter names.
package menu;

public interface PresenterCallback {
    void onItemChanged(MenuModel menu, boolean closing);

    boolean dispatchSubMenu(MenuModel menu);
}
