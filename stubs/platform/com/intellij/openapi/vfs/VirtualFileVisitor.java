// Stand-in for the IDE platform's VirtualFileVisitor: told of each file of a tree walk; false skips a folder's children.
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    public boolean visitFile(VirtualFile file) {
        return true;
    }
}
