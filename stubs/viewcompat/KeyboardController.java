// Declaration of a soft keyboard controller (API 30 and up) that TaggedHolder names.
package viewcompat;

import android.view.View;

import drataren.TaggedHolder;

/** A kind 21 holder whose show and hide methods act on the view. */
public class KeyboardController extends TaggedHolder {
    public View view;

    public KeyboardController(int kind, View view) {
        super(kind, view);
    }
}
