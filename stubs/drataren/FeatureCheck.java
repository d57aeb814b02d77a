// Declaration of the WebView feature check that MultiProcessFeature and TaggedHolder name.
package drataren;

/** A WebView feature: enabled when the WebView provider reports it. */
public class FeatureCheck {
    public final int type;
    public final String name;
    public final String startupArg;

    public FeatureCheck(int type, String name, String startupArg) {
        this.type = type;
        this.name = name;
        this.startupArg = startupArg;
    }

    public boolean isEnabled() {
        return SupportedFeatures.FEATURES.contains(name);
    }
}
