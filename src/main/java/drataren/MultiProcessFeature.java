/*
 * Answers whether a WebView capability is on. Variant 0 checks multi-process mode and every other
 * variant checks the multi-profile flag, and both first need the parent check with type 2 to pass.
 */
package drataren;

import flags.FeatureFlags;

public final class MultiProcessFeature extends FeatureCheck {
    public final int variant;

    public MultiProcessFeature(int variant, String name, String startupArg) {
        super(2, name, startupArg);
        this.variant = variant;
    }

    @Override
    public final boolean isEnabled() {
        switch (this.variant) {
            case 0:
                boolean enabled = false;
                if (super.isEnabled() && FeatureFlags.has("MULTI_PROCESS")) {
                    // When the flag is present, the provider's statics are asked only if
                    // MULTI_PROCESS itself reports enabled. Otherwise this throws rather than
                    // returning false.
                    if (Features.MULTI_PROCESS.isEnabled()) {
                        enabled = WebViewGlue.FACTORY.getStatics().isMultiProcessEnabled();
                    } else {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                }
                return enabled;
            default:
                return FeatureFlags.has("MULTI_PROFILE") && super.isEnabled();
        }
    }
}
