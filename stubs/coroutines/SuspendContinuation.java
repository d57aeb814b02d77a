// Declaration of a coroutine internal that DelegatingAdapter names.
package coroutines;

public interface SuspendContinuation {
}
