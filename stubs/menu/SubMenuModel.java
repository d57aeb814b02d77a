// Declaration of a menu library internal that DelegatingAdapter names.
package menu;

public class SubMenuModel extends MenuModel {
    public MenuModel parentMenu;
}
