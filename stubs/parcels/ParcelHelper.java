// Declaration of a parcel helper that DelegatingAdapter names.
package parcels;

public class ParcelHelper {
    public static final int marker = 0;
}
