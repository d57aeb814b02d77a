// Declaration of an In-App Messaging internal (a peer factory) that TaggedHolder names.
package com.google.firebase.inappmessaging.internal;

import java.util.concurrent.Callable;

import drataren.ReplyProxy;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public class b_2 implements Callable<Object> {
    public final int kind;
    public final JsReplyProxyBoundaryInterface boundary;

    public b_2(int kind, JsReplyProxyBoundaryInterface boundary) {
        this.kind = kind;
        this.boundary = boundary;
    }

    @Override
    public Object call() {
        return new ReplyProxy();
    }
}
