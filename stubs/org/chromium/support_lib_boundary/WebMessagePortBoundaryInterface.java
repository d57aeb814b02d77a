// Declaration of a chromium WebView boundary interface that TaggedHolder and DelegatingAdapter name.
package org.chromium.support_lib_boundary;

public interface WebMessagePortBoundaryInterface {
}
