// Declaration of a function type that DelegatingAdapter names.
package functions;

public interface UnaryFunction {
}
