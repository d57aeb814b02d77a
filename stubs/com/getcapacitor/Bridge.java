// Stand-in for Capacitor's Bridge: owns the WebView and the plugins, calls plugin methods, and sends answers and events to the page.
package com.getcapacitor;

import activity.result.ActivityResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.PermissionCallback;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class Bridge {
    private static final String TAG = "Capacitor";

    private final AppCompatActivity activity;
    private final WebView webView;
    private BridgeWebViewClient webViewClient;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Permission and activity requests waiting for their answer, by request code.
    private final SparseArray<PendingRequest> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    /** A plugin call waiting for a permission or activity result, and the method to hand it to. */
    private static final class PendingRequest {
        final Plugin plugin;
        final PluginCall call;
        final String callbackName;

        PendingRequest(Plugin plugin, PluginCall call, String callbackName) {
            this.plugin = plugin;
            this.call = call;
            this.callbackName = callbackName;
        }
    }

    /** Builds the WebView with the page's JavaScript interface, then loads each plugin in order. */
    public Bridge(AppCompatActivity activity, List<Class<? extends Plugin>> pluginClasses) {
        this.activity = activity;
        this.webView = new WebView(activity);
        setWebViewClient(new BridgeWebViewClient(this));
        webView.addJavascriptInterface(new MessageHandler(this), MessageHandler.INTERFACE_NAME);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            registerPlugin(pluginClass);
        }
    }

    private void registerPlugin(Class<? extends Plugin> pluginClass) {
        CapacitorPlugin annotation = pluginClass.getAnnotation(CapacitorPlugin.class);
        String id = annotation != null && !annotation.name().isEmpty() ? annotation.name() : pluginClass.getSimpleName();
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.setBridge(this, id);
            plugins.put(id, plugin);
            plugin.load();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Unable to load plugin " + pluginClass.getName(), e);
        }
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    public BridgeWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(BridgeWebViewClient client) {
        this.webViewClient = client;
        webView.setWebViewClient(client);
    }

    public Plugin getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    /** Calls the plugin's @PluginMethod of that name on this thread; an unknown plugin or method rejects the call. */
    void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginId);
        if (plugin == null) {
            call.reject("Plugin " + pluginId + " does not exist", "UNIMPLEMENTED");
            return;
        }
        Method method = findMethod(plugin, methodName, PluginMethod.class, PluginCall.class);
        if (method == null) {
            call.reject("Method " + methodName + " does not exist on plugin " + pluginId, "UNIMPLEMENTED");
            return;
        }
        invoke(plugin, method, call);
    }

    /** Asks the platform for the permissions; the answer comes back through onRequestPermissionsResult. */
    void requestPermissions(Plugin plugin, String[] permissions, PluginCall call, String callbackName) {
        int requestCode = addPending(plugin, call, callbackName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            // Before API 23 permissions are granted at install, so the answer is already known.
            onRequestPermissionsResult(requestCode);
        }
    }

    /** Hands the call to the plugin's @PermissionCallback method, or resolves it with the permission states. */
    void onRequestPermissionsResult(int requestCode) {
        PendingRequest request = take(requestCode);
        if (request == null) {
            return;
        }
        if (request.callbackName == null) {
            request.call.resolve(request.plugin.getPermissionStates());
            return;
        }
        Method method = findMethod(request.plugin, request.callbackName, PermissionCallback.class, PluginCall.class);
        if (method == null) {
            request.call.reject("No permission callback " + request.callbackName);
            return;
        }
        invoke(request.plugin, method, request.call);
    }

    void startActivityForPluginWithResult(Plugin plugin, PluginCall call, Intent intent, String callbackName) {
        activity.startActivityForResult(intent, addPending(plugin, call, callbackName));
    }

    /** Hands the result to the plugin's @ActivityCallback method; other request codes are not the bridge's. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        PendingRequest request = take(requestCode);
        if (request == null) {
            return;
        }
        Method method = findMethod(request.plugin, request.callbackName, ActivityCallback.class, PluginCall.class, ActivityResult.class);
        if (method == null) {
            request.call.reject("No activity callback " + request.callbackName);
            return;
        }
        invoke(request.plugin, method, request.call, new ActivityResult(resultCode, data));
    }

    /** Calls handleOnDestroy on every plugin. */
    void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }

    void sendEvent(String pluginId, String eventName, JSObject data) {
        JSObject event = new JSObject();
        event.put("pluginId", pluginId);
        event.put("eventName", eventName);
        event.put("data", data != null ? data : new JSObject());
        sendToPage(event);
    }

    /** Passes the message to the page's window.Capacitor.fromNative on the main thread. */
    void sendToPage(JSONObject message) {
        String script = "window.Capacitor.fromNative(" + message + ")";
        mainHandler.post(() -> webView.evaluateJavascript(script, null));
    }

    private synchronized int addPending(Plugin plugin, PluginCall call, String callbackName) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, new PendingRequest(plugin, call, callbackName));
        return requestCode;
    }

    private synchronized PendingRequest take(int requestCode) {
        PendingRequest request = pending.get(requestCode);
        pending.remove(requestCode);
        return request;
    }

    /** The method of that name and parameters carrying the annotation, in the plugin's class or a superclass. */
    private static Method findMethod(Plugin plugin, String name, Class<? extends Annotation> annotation, Class<?>... params) {
        for (Class<?> c = plugin.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, params);
                if (method.isAnnotationPresent(annotation)) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
                // Look in the superclass.
            }
        }
        return null;
    }

    /** Invokes the method; anything it throws rejects the call. */
    private static void invoke(Plugin plugin, Method method, PluginCall call, Object... extra) {
        Object[] args = new Object[1 + extra.length];
        args[0] = call;
        System.arraycopy(extra, 0, args, 1, extra.length);
        try {
            method.invoke(plugin, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            call.reject(String.valueOf(cause.getMessage()), cause instanceof Exception ? (Exception) cause : null);
        } catch (IllegalAccessException e) {
            call.reject(e.getMessage(), e);
        }
    }
}
