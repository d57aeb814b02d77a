// Declaration of a Rx internal that TaggedHolder names.
package rxinternal;

public interface DisposableSink {
    void setDisposable(io.reactivex.disposables.Disposable result);
}
