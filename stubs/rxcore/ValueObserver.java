// Declaration of a Rx maybe observer that TaggedHolder names.
package rxcore;

public interface ValueObserver {
    void onSuccess(Object value);

    void onError(Throwable error);

    void onComplete();
}
