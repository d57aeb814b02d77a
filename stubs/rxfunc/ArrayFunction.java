// Declaration of a Rx function that TaggedHolder names.
package rxfunc;

public interface ArrayFunction {
    Object apply(Object[] values);
}
