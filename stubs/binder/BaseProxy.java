// Declaration of a binder proxy base that DelegatingAdapter names.
package binder;

import android.os.IBinder;

public class BaseProxy {
    public String descriptor;
    public IBinder remote;
}
