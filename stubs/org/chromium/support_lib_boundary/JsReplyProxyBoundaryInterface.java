// Declaration of a chromium WebView boundary interface that TaggedHolder and DelegatingAdapter name.
package org.chromium.support_lib_boundary;

import java.util.concurrent.Callable;

public interface JsReplyProxyBoundaryInterface {
    Object getOrCreatePeer(Callable<Object> creator);
}
