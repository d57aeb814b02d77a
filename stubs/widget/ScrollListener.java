// Declaration of a view listener that DelegatingAdapter names.
package widget;

public interface ScrollListener {
    void onCode(int code);

    void onFlag(int flag);

    void onMeasure(int position, float offset);
}
