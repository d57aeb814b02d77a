// Stand-in for the WebView provider glue (a host part): a provider factory that reports no features.
package drataren;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public final class WebViewGlue {
    /** No support-library WebView provider is installed here: no features, no provider WebViews. */
    public static final ProviderFactory FACTORY = new ProviderFactory() {
        @Override
        public WebViewProviderBoundaryInterface createWebView(WebView view) {
            return null;
        }

        @Override
        public String[] supportedFeatures() {
            return new String[0];
        }

        @Override
        public StaticsBoundaryInterface getStatics() {
            return () -> false;
        }
    };
}
