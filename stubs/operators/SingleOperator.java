// Declaration of a Rx operator type that DelegatingAdapter names.
package operators;

public interface SingleOperator {
}
