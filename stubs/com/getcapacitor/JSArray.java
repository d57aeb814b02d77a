// Stand-in for Capacitor's JSArray: an org.json array that reads back as a List.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public class JSArray extends JSONArray {

    public JSArray() {
        super();
    }

    /** A JSArray copy of a plain JSONArray. */
    static JSArray from(JSONArray arr) {
        JSArray out = new JSArray();
        for (int i = 0; i < arr.length(); i++) {
            out.put(arr.opt(i));
        }
        return out;
    }

    /** The items in order, each cast to the caller's element type. */
    @SuppressWarnings("unchecked")
    public <E> List<E> toList() throws JSONException {
        List<E> items = new ArrayList<>();
        for (int i = 0; i < length(); i++) {
            items.add((E) get(i));
        }
        return items;
    }
}
