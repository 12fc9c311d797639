// Stand-in for the IDE platform's ModuleManager: lists the modules of a project (one per folder project).
package com.intellij.openapi.module;

import com.intellij.openapi.project.FolderProject;
import com.intellij.openapi.project.Project;

public class ModuleManager {
    private final Project myProject;

    private ModuleManager(Project project) {
        myProject = project;
    }

    public static ModuleManager getInstance(Project project) {
        return new ModuleManager(project);
    }

    public Module[] getModules() {
        return new Module[]{((FolderProject)myProject).getModule()};
    }
}
