// Declaration of a remote service proxy that DelegatingAdapter names.
package remote;

import binder.BaseProxy;

public class RemoteService extends BaseProxy {
}
