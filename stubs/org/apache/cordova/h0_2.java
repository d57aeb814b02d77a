// Declaration of a Cordova internal that DelegatingAdapter names.
package org.apache.cordova;

public interface h0_2 {
}
