// Stand-in for Capacitor's Plugin: the base of every bridge plugin (context, activity, events, permissions, activity results).
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Plugin {
    protected Bridge bridge;
    private String pluginId;
    // Event names the page listens to, and events kept (retained) until the page listens.
    private final Set<String> listeners = new HashSet<>();
    private final Map<String, List<JSObject>> retained = new HashMap<>();

    /** Called by the bridge when it instantiates the plugin. */
    void setBridge(Bridge bridge, String pluginId) {
        this.bridge = bridge;
        this.pluginId = pluginId;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    /** Called once after the bridge has set the plugin up. */
    public void load() {}

    /** Called when the host activity is destroyed. */
    public void handleOnDestroy() {}

    /** The page starts listening to an event; events kept for it are sent now. */
    @PluginMethod
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName", "");
        List<JSObject> kept;
        synchronized (this) {
            listeners.add(eventName);
            kept = retained.remove(eventName);
        }
        call.resolve();
        if (kept != null) {
            for (JSObject data : kept) {
                bridge.sendEvent(pluginId, eventName, data);
            }
        }
    }

    protected void notifyListeners(String eventName, JSObject data) {
        notifyListeners(eventName, data, false);
    }

    /**
     * Sends an event to the page if it listens to it. Otherwise the event is dropped, or with
     * retainUntilConsumed kept until the page adds a listener.
     */
    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        synchronized (this) {
            if (!listeners.contains(eventName)) {
                if (retainUntilConsumed) {
                    retained.computeIfAbsent(eventName, k -> new ArrayList<>()).add(data);
                }
                return;
            }
        }
        bridge.sendEvent(pluginId, eventName, data);
    }

    /** Resolves with the state of each permission alias. */
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        call.resolve(getPermissionStates());
    }

    /** Asks for every permission alias, then resolves with their states. */
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        List<String> strings = new ArrayList<>();
        for (Permission p : permissions()) {
            for (String s : p.strings()) {
                strings.add(s);
            }
        }
        bridge.requestPermissions(this, strings.toArray(new String[0]), call, null);
    }

    /** "granted" when every permission of the alias is granted, else "prompt". */
    public String getPermissionState(String alias) {
        String[] strings = permissionStrings(alias);
        if (strings == null) {
            return null;
        }
        for (String s : strings) {
            if (getContext().checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                return "prompt";
            }
        }
        return "granted";
    }

    JSObject getPermissionStates() {
        JSObject states = new JSObject();
        for (Permission p : permissions()) {
            states.put(p.alias(), getPermissionState(p.alias()));
        }
        return states;
    }

    /** Asks for the alias's permissions; the @PermissionCallback method callbackName then gets the call. */
    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        String[] strings = permissionStrings(alias);
        bridge.requestPermissions(this, strings != null ? strings : new String[0], call, callbackName);
    }

    /** Starts the activity; its result goes to the @ActivityCallback method callbackName with the call. */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        bridge.startActivityForPluginWithResult(this, call, intent, callbackName);
    }

    /** The Android permissions of the alias, or null for an alias the plugin does not declare. */
    private String[] permissionStrings(String alias) {
        for (Permission p : permissions()) {
            if (p.alias().equals(alias)) {
                return p.strings();
            }
        }
        return null;
    }

    private Permission[] permissions() {
        CapacitorPlugin annotation = getClass().getAnnotation(CapacitorPlugin.class);
        return annotation != null ? annotation.permissions() : new Permission[0];
    }
}
