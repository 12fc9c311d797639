// Stand-in for the Python plug-in's PyUtil: a module's source roots are its content roots here.
package com.jetbrains.python.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.Collection;

public final class PyUtil {
    private PyUtil() {
    }

    public static Collection<VirtualFile> getSourceRoots(Module module) {
        return Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots());
    }
}
