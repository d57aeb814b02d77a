// Declaration of a lifecycle library internal that TaggedHolder names.
package androidx.lifecycle;

public class t_2 {
}
