// Declaration of a Rx operator internal that TaggedHolder names.
package rxops;

public class ZipState {
    public Object zipper;
}
