// Declaration of a Rx internal that TaggedHolder names.
package rxinternal;

public interface DisposableSink {
    void setDisposable(rxdispose.Result result);
}
