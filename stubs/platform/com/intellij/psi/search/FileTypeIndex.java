// Stand-in for the IDE platform's FileTypeIndex: finds a scope's files of one type by walking the project's content roots.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FileTypeIndex {
    private FileTypeIndex() {
    }

    /** Skips what the IDE ignores. */
    public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        FileTypeManager manager = FileTypeManager.getInstance();
        for (Module module : ModuleManager.getInstance(scope.getProject()).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>() {
                    @Override
                    public boolean visitFile(VirtualFile file) {
                        if (manager.isFileIgnored(file)) return false;
                        // Only the type's default extension is compared and the scope serves only
                        // to find the project, whereas the platform asks its file-type registry,
                        // which can also map other extensions and name patterns to the type.
                        if (!file.isDirectory() && fileType.getDefaultExtension().equals(file.getExtension())) {
                            result.add(file);
                        }
                        return true;
                    }
                });
            }
        }
        return result;
    }

    public static boolean containsFileOfType(FileType fileType, GlobalSearchScope scope) {
        return !getFiles(fileType, scope).isEmpty();
    }
}
