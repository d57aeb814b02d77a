// Stand-in for Capacitor's WebMessage listener holder: field a keeps the MessageHandler that messages go to.
package com.getcapacitor;

public class k_2 {
    public Object a;
}
