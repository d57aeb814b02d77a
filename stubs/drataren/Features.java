// Declaration of the WebView feature constants that MultiProcessFeature and TaggedHolder name.
package drataren;

public final class Features {
    public static final FeatureCheck MULTI_PROCESS = new FeatureCheck(0, "MULTI_PROCESS", "MULTI_PROCESS");
    public static final FeatureCheck MESSAGE_PAYLOAD = new FeatureCheck(0, "MESSAGE_PAYLOAD", "MESSAGE_PAYLOAD");
}
