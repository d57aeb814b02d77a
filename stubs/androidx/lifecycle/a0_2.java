// Declaration of a lifecycle library internal (an observer) that TaggedHolder implements.
package androidx.lifecycle;

public interface a0_2 {
    void l(Object obj);
}
