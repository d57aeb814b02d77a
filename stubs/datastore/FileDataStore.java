// Declaration of a DataStore internal that DelegatingAdapter names.
package datastore;

import flow.DataFlow;

public abstract class FileDataStore implements DataStoreContract {
    public DataFlow dataFlow;
}
