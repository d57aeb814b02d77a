// Declaration of a Rx operator internal that TaggedHolder names.
package rxops;

public class ObserverHolder {
    public Object downstream;
    public io.reactivex.disposables.Disposable upstream;
}
