// Stand-in for the IDE platform's FileType: the kind of file a file name extension stands for.
package com.intellij.openapi.fileTypes;

import java.util.Locale;

public class FileType {
    private final String myDefaultExtension;

    FileType(String defaultExtension) {
        myDefaultExtension = defaultExtension;
    }

    public String getName() {
        return myDefaultExtension.toUpperCase(Locale.ROOT);
    }

    public String getDefaultExtension() {
        return myDefaultExtension;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileType && ((FileType)o).myDefaultExtension.equals(myDefaultExtension);
    }

    @Override
    public int hashCode() {
        return myDefaultExtension.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
