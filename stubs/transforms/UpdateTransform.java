// Declaration of a DataStore internal that DelegatingAdapter names.
package transforms;

import functions.BinaryFunction;

public class UpdateTransform implements BinaryFunction {
    public final BinaryFunction transform;
    public final Object ack;
    public final int kind;

    public UpdateTransform(BinaryFunction transform, Object ack, int kind) {
        this.transform = transform;
        this.ack = ack;
        this.kind = kind;
    }
}
