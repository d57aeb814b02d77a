// Declaration of a chromium WebView boundary interface that TaggedHolder and DelegatingAdapter name.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    InvocationHandler createWebView(WebView view);

    String[] getSupportedFeatures();

    InvocationHandler getStatics();
}
