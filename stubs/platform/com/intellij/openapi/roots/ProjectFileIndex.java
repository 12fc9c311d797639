// Stand-in for the IDE platform's ProjectFileIndex: finds the content root a file of the project lies under.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
    private final Project myProject;

    private ProjectFileIndex(Project project) {
        myProject = project;
    }

    /** Null when the file is under no content root; the innermost root wins. */
    public VirtualFile getContentRootForFile(VirtualFile file) {
        VirtualFile result = null;
        for (Module module : ModuleManager.getInstance(myProject).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                if (VfsUtilCore.getRelativePath(file, root) != null
                    && (result == null || root.getPath().length() > result.getPath().length())) {
                    result = root;
                }
            }
        }
        return result;
    }

    public static final class SERVICE {
        private SERVICE() {
        }

        public static ProjectFileIndex getInstance(Project project) {
            return new ProjectFileIndex(project);
        }
    }
}
