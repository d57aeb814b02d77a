// Declaration of an In-App Messaging internal (an error hook) that DelegatingAdapter names.
package com.google.firebase.inappmessaging.internal;

public class InAppMessageStreamManager {
    public static void t(Throwable error) {
    }
}
