// Declaration of a follow-up task (shows the soft keyboard on a focused view) that TaggedHolder names.
package androidx.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class p_2 implements Runnable {
    public final int kind;
    public final View view;

    public p_2(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }
}
