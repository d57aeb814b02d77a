// Declaration of the WebView feature flags that MultiProcessFeature names.
package flags;

import drataren.SupportedFeatures;

public final class FeatureFlags {
    /** Whether the WebView provider reports the flag. */
    public static boolean has(String flag) {
        return SupportedFeatures.FEATURES.contains(flag);
    }
}
