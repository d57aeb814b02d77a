// Stand-in for AndroidX's StartIntentSenderForResult contract (selector 3): an IntentSenderRequest launched for a result.
package androidx.fragment.app;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;
import android.content.Context;
import android.content.Intent;
import contract.ActivityResultContract;

public class o0 extends ActivityResultContract {
    /** The action of an Intent that carries an IntentSenderRequest rather than naming an activity. */
    public static final String ACTION_INTENT_SENDER_REQUEST =
            "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST";
    public static final String EXTRA_INTENT_SENDER_REQUEST =
            "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST";

    /** The selector picks the merged contract; 3, the only one used, is StartIntentSenderForResult. */
    public o0(int selector) {}

    @Override
    public Intent createIntent(Context context, Object input) {
        return new Intent(ACTION_INTENT_SENDER_REQUEST).putExtra(EXTRA_INTENT_SENDER_REQUEST, (IntentSenderRequest) input);
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
