// Declaration of a Play services API client internal that DelegatingAdapter names.
package apiclient;

public interface ConnectionListener {
}
