// Stand-in for Capacitor's PluginCall: one call from the page, its options, and its answer back to the page.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {
    private final MessageHandler msgHandler;
    private final String pluginId;
    private final String callbackId;
    private final String methodName;
    private final JSObject data;

    public PluginCall(MessageHandler msgHandler, String pluginId, String callbackId, String methodName, JSObject data) {
        this.msgHandler = msgHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = data;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getMethodName() {
        return methodName;
    }

    /** The call's options as the page sent them. */
    public JSObject getData() {
        return data;
    }

    /** The option when it is a string, else the default. */
    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The option when it is a boolean, else the default. */
    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** The option when it is an object, else the default. */
    public JSObject getObject(String name, JSObject defaultValue) {
        Object value = data.opt(name);
        if (!(value instanceof JSONObject)) {
            return defaultValue;
        }
        try {
            return JSObject.from((JSONObject) value);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    /** The option when it is an array, else null. */
    public JSArray getArray(String name) {
        Object value = data.opt(name);
        return value instanceof JSONArray ? JSArray.from((JSONArray) value) : null;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        msgHandler.sendResponseMessage(this, data, null);
    }

    public void reject(String msg) {
        reject(msg, null, null);
    }

    public void reject(String msg, String code) {
        reject(msg, code, null);
    }

    public void reject(String msg, Exception ex) {
        reject(msg, null, ex);
    }

    /** Sends the error to the page; the exception, if any, is only logged. */
    public void reject(String msg, String code, Exception ex) {
        if (ex != null) {
            android.util.Log.e("Capacitor", msg, ex);
        }
        JSObject error = new JSObject();
        error.put("message", msg);
        if (code != null) {
            error.put("code", code);
        }
        msgHandler.sendResponseMessage(this, null, error);
    }
}
