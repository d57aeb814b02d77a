// Declaration of a menu hover listener that TaggedHolder names.
package widget;

public interface HoverListener {
    void onItemHoverEnter(menu.MenuItemData menu, menu.MenuEntry item);

    void onItemHoverExit(menu.MenuItemData menu, android.view.MenuItem item);
}
