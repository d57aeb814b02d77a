// Stand-in for androidx.core's WindowInsetsControllerCompat: hides system bars through the platform controller or legacy flags.
package androidx.core.view;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import drataren.TaggedHolder;

public abstract class WindowInsetsControllerCompat {
    private final Window window;
    /** 1: the platform's WindowInsetsController (API 30+); 0: the legacy systemUiVisibility flags. */
    private final int mode;

    protected WindowInsetsControllerCompat(Window window, int mode) {
        this.window = window;
        this.mode = mode;
    }

    private boolean usePlatform() {
        return mode == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /** Hides the bars of the given WindowInsets.Type mask. */
    public void hide(int types) {
        if (usePlatform()) {
            window.getInsetsController().hide(types);
            return;
        }
        int flags = 0;
        if ((types & WindowInsets.Type.statusBars()) != 0) flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((types & WindowInsets.Type.navigationBars()) != 0) flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        addLegacyFlags(flags);
    }

    /** Lets bars swiped in show transiently, over the content, and hide again. */
    public void applySystemBarsBehavior() {
        if (usePlatform()) {
            window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            return;
        }
        addLegacyFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @SuppressWarnings("deprecation")
    private void addLegacyFlags(int flags) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }

    /** The bar controller chosen on API 26 and up. The holder (the soft keyboard controller) plays no part in hiding the bars. */
    public static class Impl26 extends WindowInsetsControllerCompat {
        public Impl26(Window window, TaggedHolder keyboard, int mode) {
            super(window, mode);
        }
    }

    /** The bar controller chosen on API 30 and up. */
    public static class Impl30 extends WindowInsetsControllerCompat {
        public Impl30(Window window, TaggedHolder keyboard, int mode) {
            super(window, mode);
        }
    }

    /** The bar controller chosen on API 35 and up. */
    public static class Impl35 extends WindowInsetsControllerCompat {
        public Impl35(Window window, TaggedHolder keyboard, int mode) {
            super(window, mode);
        }
    }
}
