// Declaration of a Rx subscription handle that TaggedHolder names.
package rxdispose;

public interface Result {
}
