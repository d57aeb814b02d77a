// Stand-in for Play In-App Review's service helper: holds the context the review manager works in.
package s4;

import android.content.Context;

public class g_2 {
    final Context context;

    public g_2(Context context) {
        this.context = context;
    }
}
