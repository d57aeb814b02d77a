// Declaration of a menu library internal that TaggedHolder names.
package menu;

public class MenuInfo {
    public MenuItemData menu;
}
