// Stand-in for Capacitor's MessageHandler: the WebView's JavaScript interface that takes the page's messages to the plugins and sends their answers back.
package com.getcapacitor;

import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import drataren.ReplyProxy;
import org.json.JSONException;
import org.json.JSONObject;
import webmsg.WebMessageData;

public class MessageHandler {
    /** The name the page reaches this interface under: window.androidBridge.postMessage(json). */
    public static final String INTERFACE_NAME = "androidBridge";

    private final Bridge bridge;

    public MessageHandler(Bridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Takes the page's message {callbackId, pluginId, methodName, options} and calls that plugin
     * method, on this thread, with a PluginCall holding the options.
     */
    @JavascriptInterface
    public void postMessage(String jsonStr) {
        try {
            JSONObject message = new JSONObject(jsonStr);
            JSONObject options = message.optJSONObject("options");
            String pluginId = message.optString("pluginId");
            String methodName = message.optString("methodName");
            PluginCall call = new PluginCall(this, pluginId, message.optString("callbackId"), methodName,
                    options != null ? JSObject.from(options) : new JSObject());
            bridge.callPluginMethod(pluginId, methodName, call);
        } catch (JSONException e) {
            Log.e("Capacitor", "Malformed message from the page: " + jsonStr, e);
        }
    }

    /** Sends a call's answer to the page: data on success, error ({message, code}) on failure. */
    public void sendResponseMessage(PluginCall call, JSObject successResult, JSObject errorResult) {
        JSObject answer = new JSObject();
        answer.put("callbackId", call.getCallbackId());
        answer.put("pluginId", call.getPluginId());
        answer.put("methodName", call.getMethodName());
        answer.put("success", errorResult == null);
        if (errorResult == null) {
            answer.put("data", successResult != null ? successResult : new JSObject());
        } else {
            answer.put("error", errorResult);
        }
        bridge.sendToPage(answer);
    }

    /** The androidx.webkit WebMessage listener's entry: a string message is taken like postMessage's. */
    public static void a(MessageHandler handler, WebView webView, WebMessageData message, Uri sourceOrigin,
                         boolean isMainFrame, ReplyProxy replyProxy) {
        if (message.data != null) {
            handler.postMessage(message.data);
        }
    }
}
