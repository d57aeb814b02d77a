// Stand-in for Capacitor's JSObject: an org.json object whose put calls chain and raise no checked exception.
package com.getcapacitor;

import android.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    /** A JSObject copy of a plain JSONObject. */
    static JSObject from(JSONObject obj) throws JSONException {
        return new JSObject(obj.toString());
    }

    @Override
    public JSObject put(String key, boolean value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, int value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, long value) {
        return put(key, (Object) value);
    }

    public JSObject put(String key, String value) {
        return put(key, (Object) value);
    }

    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // Only a null key or a non-finite number gets here; the value is left out.
            Log.e("Capacitor", "JSObject put " + key, e);
        }
        return this;
    }
}
