// Stand-in for AndroidX's AppCompatActivity: a platform Activity with the activity-result registry (registerForActivityResult).
package androidx.appcompat.app;

import activity.result.ActivityResultLauncher;
import activity.result.IntentSenderRequest;
import activity.result.ResultCallback;
import activity.result.ResultRegistration;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.SparseArray;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import contract.ActivityResultContract;

public class AppCompatActivity extends Activity {
    // Registry request codes sit above the small codes the Capacitor bridge uses.
    private static final int REQUEST_CODE_BASE = 0x10000;

    private final SparseArray<ResultRegistration> registrations = new SparseArray<>();
    private boolean started;

    /**
     * Registers a request; the launcher starts it and the callback gets its parsed result.
     * Must be called before the activity is STARTED.
     */
    public <I> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract contract, ResultCallback callback) {
        if (started) {
            throw new IllegalStateException("registerForActivityResult must be called before the activity is STARTED");
        }
        int requestCode = REQUEST_CODE_BASE + registrations.size();
        registrations.put(requestCode, new ResultRegistration(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(AppCompatActivity.this, input);
                if (!StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST.equals(intent.getAction())) {
                    startActivityForResult(intent, requestCode);
                    return;
                }
                IntentSenderRequest request = intent.getParcelableExtra(StartIntentSenderForResult.EXTRA_INTENT_SENDER_REQUEST);
                try {
                    startIntentSenderForResult(request.getIntentSender(), requestCode, request.getFillInIntent(),
                            request.getFlagsMask(), request.getFlagsValues(), 0);
                } catch (IntentSender.SendIntentException e) {
                    // The sender can no longer be started: the request ends cancelled.
                    onActivityResult(requestCode, RESULT_CANCELED, null);
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    /** Delivers a registered request's parsed result to its callback. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultRegistration registration = registrations.get(requestCode);
        if (registration == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        registration.getCallback().onActivityResult(registration.getContract().parseResult(resultCode, data));
    }
}
