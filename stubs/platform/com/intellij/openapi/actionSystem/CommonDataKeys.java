// Stand-in for the IDE platform's CommonDataKeys: the data keys actions read.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public final class CommonDataKeys {
    /** The file selected in the project view. */
    public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");

    private CommonDataKeys() {
    }
}
