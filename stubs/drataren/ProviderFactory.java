// Declaration of the WebView provider factory that DelegatingAdapter implements and WebViewGlue holds.
package drataren;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface ProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView view);

    String[] supportedFeatures();

    StaticsBoundaryInterface getStatics();
}
