// Stand-in for the IDE platform's BackedVirtualFile: a file that stands for another file on disk.
package com.intellij.notebook.editor;

import com.intellij.openapi.vfs.VirtualFile;

public interface BackedVirtualFile {
    VirtualFile getOriginFile();
}
