// Declaration of the WebView compat state that MultiProcessFeature names.
package webmsg;

public class WebViewCompatState {
    public static boolean LOADED;
}
