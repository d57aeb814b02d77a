// Declaration of a menu library internal that TaggedHolder names.
package menu;

import android.os.Handler;

import java.util.ArrayList;

public class CascadingPopup {
    public Handler handler;
    public ArrayList<MenuInfo> shownMenus = new ArrayList<>();
}
