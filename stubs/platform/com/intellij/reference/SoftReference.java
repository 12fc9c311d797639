// Stand-in for the IDE platform's SoftReference helper: null-safe dereference of a reference.
package com.intellij.reference;

import java.lang.ref.Reference;

public final class SoftReference {
    private SoftReference() {
    }

    public static <T> T dereference(Reference<T> reference) {
        return reference == null ? null : reference.get();
    }
}
