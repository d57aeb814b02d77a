// Declaration of a DataStore internal that DelegatingAdapter names.
package datastore;

public interface DataStoreContract {
    Object produce(functions.BinaryFunction transform, coroutines.SuspendContinuation continuation);

    flow.DataFlow getData();
}
