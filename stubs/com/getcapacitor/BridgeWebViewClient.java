// Stand-in for Capacitor's BridgeWebViewClient: the bridge WebView's client, which leaves every request to the WebView.
package com.getcapacitor;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    protected final Bridge bridge;

    public BridgeWebViewClient(Bridge bridge) {
        this.bridge = bridge;
    }
}
