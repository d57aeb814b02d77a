// Declaration of a appcompat action bar internal that DelegatingAdapter names.
package appbar;

import android.view.MenuItem;

public class ToolbarCallbackAdapter {
    public ActionBar actionBar;

    public static class ActionBar {
        public WindowCallback windowCallback;
    }

    public interface WindowCallback {
        boolean onMenuItemSelected(int featureId, MenuItem item);
    }
}
