// Stand-in for androidx.core's WindowInsetsControllerCompat.Impl35: the bar controller chosen on API 35 and up.
package insets;

import android.view.Window;
import drataren.TaggedHolder;
import viewcompat.WindowInsetsControllerCompat;

public class WindowInsetsApi35 extends WindowInsetsControllerCompat {
    /** The holder (the soft keyboard controller) plays no part in hiding the bars. Mode: see the base class. */
    public WindowInsetsApi35(Window window, TaggedHolder keyboard, int mode) {
        super(window, mode);
    }
}
