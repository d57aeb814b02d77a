// Declaration of a menu library internal that TaggedHolder names.
package menu;

public class HoverRunnable implements Runnable {
    public final Object listener;
    public final MenuInfo next;
    public final MenuEntry item;
    public final MenuItemData menu;
    public final int kind;

    public HoverRunnable(Object listener, MenuInfo next, MenuEntry item, MenuItemData menu, int kind) {
        this.listener = listener;
        this.next = next;
        this.item = item;
        this.menu = menu;
        this.kind = kind;
    }

    /**
     * Empty here; the library's runnable acts on the hovered item.
     */
    @Override
    public void run() {
    }
}
