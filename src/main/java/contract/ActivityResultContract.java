package contract;

import activity.result.ActivityResult;
import android.content.Context;
import android.content.Intent;

/** Turns a request's input into the Intent to launch, and the launched activity's answer into its result. */
public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object input);

    public abstract ActivityResult parseResult(int resultCode, Intent intent);
}
