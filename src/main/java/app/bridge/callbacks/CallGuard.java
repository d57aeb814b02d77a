/*
 * Makes a PluginCall settle at most once. resolve and reject race on an atomic flag, and the loser
 * returns with no effect. The winner first cancels any pending timeout Runnable on the given
 * Handler, then answers the call.
 */
package app.bridge.callbacks;

import android.os.Handler;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallGuard {
    public final PluginCall call;
    public final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Assigned by the caller; removeCallbacks only cancels it if it was posted on the same Handler
     * later passed to resolve or reject.
     */
    public Runnable timeoutTask;

    public CallGuard(PluginCall call) {
        this.call = call;
    }

    public final void resolve(Handler handler, JSObject data) {
        if (!this.completed.compareAndSet(false, true)) {
            return;
        }
        Runnable task = this.timeoutTask;
        if (task != null) {
            handler.removeCallbacks(task);
            this.timeoutTask = null;
        }
        this.call.resolve(data);
    }

    public final void reject(Handler handler, String message) {
        if (!this.completed.compareAndSet(false, true)) {
            return;
        }
        Runnable task = this.timeoutTask;
        if (task != null) {
            handler.removeCallbacks(task);
            this.timeoutTask = null;
        }
        // A null message becomes a fixed default text.
        this.call.reject(message == null ? "Play Games error" : message);
    }
}
