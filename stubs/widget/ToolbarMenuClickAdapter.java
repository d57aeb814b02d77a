// Declaration of a appcompat internal that DelegatingAdapter names.
package widget;

import androidx.appcompat.widget.Toolbar;

public class ToolbarMenuClickAdapter {
    public Toolbar toolbar;
}
