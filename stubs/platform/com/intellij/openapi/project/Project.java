// Stand-in for the IDE platform's Project: one folder opened as a project.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public interface Project {
    String getName();

    VirtualFile getBaseDir();

    String getBasePath();
}
