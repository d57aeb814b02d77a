// Declaration of a data flow type that DelegatingAdapter names.
package flow;

public interface DataFlow {
}
