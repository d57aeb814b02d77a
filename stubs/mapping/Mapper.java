// Declaration of a mapping function that TaggedHolder names.
package mapping;

public interface Mapper {
    Object apply(Object value);
}
