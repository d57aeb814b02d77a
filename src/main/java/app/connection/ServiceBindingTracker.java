/*
 * Process-wide singleton wrapping Context.bindService and unbindService. Connections of type n0_2
 * pass straight through. Every other connection is recorded in a concurrent map: bindWithTracking
 * adds it before binding and drops it if the bind fails, and unbindService removes it after
 * unbinding. Binds to a component in a stopped package are refused up front, and unbind errors are
 * swallowed.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.n0_2;
import com.google.android.gms.common.wrappers.Wrappers;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ServiceBindingTracker {
    public static final Object lock = new Object();
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built tracker; the
     * second check under the lock stops two threads from each creating one.
     */
    public static volatile ServiceBindingTracker instance;
    /**
     * Maps each tracked ServiceConnection to the object actually handed to the platform;
     * bindWithTracking stores the connection as its own value.
     */
    public final ConcurrentHashMap boundConnections = new ConcurrentHashMap();

    public static ServiceBindingTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ServiceBindingTracker();
                }
            }
        }
        ServiceBindingTracker tracker = instance;
        Preconditions.checkNotNull(tracker);
        return tracker;
    }

    public final boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        // Uses the context's class name as the caller name in the duplicate warning, and no
        // executor, so the three-argument bindService is chosen.
        return bindWithTracking(context, context.getClass().getName(), intent, serviceConnection, flags, null);
    }

    public final void unbindService(Context context, ServiceConnection serviceConnection) {
        // n0_2 connections are never put in the map, so they skip the lookup and are unbound
        // directly.
        if (!(serviceConnection instanceof n0_2)) {
            ConcurrentHashMap connections = this.boundConnections;
            if (connections.containsKey(serviceConnection)) {
                try {
                    try {
                        // The finally removes the entry even when unbinding throws, and that
                        // exception is then swallowed.
                        context.unbindService((ServiceConnection) connections.get(serviceConnection));
                    } finally {
                        connections.remove(serviceConnection);
                    }
                } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
                }
                // Returning here keeps a tracked connection from being unbound a second time
                // below.
                return;
            }
        }
        try {
            // Reached for n0_2 and for connections the map does not hold.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ignored) {
        }
    }

    public final boolean bindWithTracking(Context context, String callerName, Intent intent, ServiceConnection serviceConnection, int flags, Executor executor) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            String packageName = component.getPackageName();
            // Refuse to bind to a service whose package is in the stopped state.
            try {
                // A package that cannot be found is not treated as stopped, and the bind goes
                // ahead. The same applies when the intent names no component.
                if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (serviceConnection instanceof n0_2) {
            // The executor overload of bindService exists only from API 29 (Q). Below that, or
            // with a null executor, the three-argument form is used.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || executor == null) ? context.bindService(intent, serviceConnection, flags) : context.bindService(intent, flags, executor, serviceConnection);
        }
        ConcurrentHashMap connections = this.boundConnections;
        // putIfAbsent keeps the first entry; a non-null result means this key was already tracked.
        ServiceConnection existing = (ServiceConnection) connections.putIfAbsent(serviceConnection, serviceConnection);
        if (existing != null && serviceConnection != existing) {
            Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", new Object[]{serviceConnection, callerName, intent.getAction()}));
        }
        // Starts false, so an exception from bindService also triggers the cleanup in finally.
        boolean bound = false;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || executor == null) {
                bound = context.bindService(intent, serviceConnection, flags);
            } else {
                bound = context.bindService(intent, flags, executor, serviceConnection);
            }
            return bound;
        } finally {
            if (!bound) {
                // The two-argument remove deletes the entry only while it still maps to this same
                // connection.
                connections.remove(serviceConnection, serviceConnection);
            }
        }
    }
}
