// Declaration of a remote service client that DelegatingAdapter names.
package remote;

import com.google.android.gms.common.internal.f_2;

public abstract class RemoteClient extends f_2 {
}
