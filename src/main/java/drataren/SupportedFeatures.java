package drataren;

import java.util.Arrays;
import java.util.HashSet;

/** Features reported by the WebView provider. */
public abstract class SupportedFeatures {
    public static final HashSet FEATURES;

    static {
        // Copied into a set once, when the class is first loaded.
        FEATURES = new HashSet(Arrays.asList(WebViewGlue.FACTORY.supportedFeatures()));
    }
}
