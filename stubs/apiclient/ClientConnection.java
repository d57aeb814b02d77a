// Declaration of a Play services API client internal that DelegatingAdapter names.
package apiclient;

import android.os.Handler;

public class ClientConnection {
    public Manager manager;

    public static class Manager {
        public Handler handler;
    }
}
