// Declaration of a measurement library internal that DelegatingAdapter names.
package app.delegate;

public abstract class MeasurementComponent extends BaseComponent {
}
