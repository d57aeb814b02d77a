// Declaration of a WebView reply proxy that TaggedHolder names.
package drataren;

public class ReplyProxy {
}
