// Stand-in for AndroidX's ActivityResultContracts: StartIntentSenderForResult, an IntentSenderRequest launched for a result.
package androidx.activity.result.contract;

import activity.result.ActivityResult;
import activity.result.IntentSenderRequest;
import android.content.Context;
import android.content.Intent;
import contract.ActivityResultContract;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    public static final class StartIntentSenderForResult extends ActivityResultContract {
        /** The action of an Intent that carries an IntentSenderRequest rather than naming an activity. */
        public static final String ACTION_INTENT_SENDER_REQUEST =
                "androidx.activity.result.contract.action.INTENT_SENDER_REQUEST";
        public static final String EXTRA_INTENT_SENDER_REQUEST =
                "androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST";

        @Override
        public Intent createIntent(Context context, Object input) {
            return new Intent(ACTION_INTENT_SENDER_REQUEST).putExtra(EXTRA_INTENT_SENDER_REQUEST, (IntentSenderRequest) input);
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }
}
