// Declaration of a Google Play services internal that TaggedHolder names.
package activitycompat;

import android.app.Activity;

import com.google.android.gms.internal.measurement.n4_2;

public class ActivityHelperApi31 extends n4_2 {
    public ActivityHelperApi31(Activity activity) {
        super(activity);
    }
}
