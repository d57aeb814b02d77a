// Declaration of a Rx completable observer that TaggedHolder names.
package rxcore;

public interface CompletionObserver {
    void onSubscribe(rxdispose.Result result);

    void onComplete();

    void onError(Throwable error);
}
