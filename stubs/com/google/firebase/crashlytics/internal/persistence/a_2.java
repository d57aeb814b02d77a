// Declaration of a Crashlytics internal (a comparator) that TaggedHolder names.
package com.google.firebase.crashlytics.internal.persistence;

import java.util.Comparator;

public class a_2 implements Comparator<Object> {
    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        return ((Comparable<Object>) a).compareTo(b);
    }
}
