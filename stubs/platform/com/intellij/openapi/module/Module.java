// Stand-in for the IDE platform's Module: a named part of a project with its content roots.
package com.intellij.openapi.module;

import com.intellij.openapi.vfs.VirtualFile;

public class Module {
    private final String myName;
    private final VirtualFile[] myContentRoots;

    public Module(String name, VirtualFile... contentRoots) {
        myName = name;
        myContentRoots = contentRoots;
    }

    public String getName() {
        return myName;
    }

    public VirtualFile[] getContentRoots() {
        return myContentRoots.clone();
    }
}
