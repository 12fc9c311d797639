// Stand-in for the IDE platform's ModuleRootManager: the content roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager {
    private final Module myModule;

    private ModuleRootManager(Module module) {
        myModule = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    public VirtualFile[] getContentRoots() {
        return myModule.getContentRoots();
    }
}
