// Stand-in for the IDE platform's ProjectRootManager: gives the project's SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.FolderProject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public class ProjectRootManager {
    private final Project myProject;

    private ProjectRootManager(Project project) {
        myProject = project;
    }

    public static ProjectRootManager getInstance(Project project) {
        return new ProjectRootManager(project);
    }

    /** Null when the project has no SDK. */
    public Sdk getProjectSdk() {
        return ((FolderProject)myProject).getSdk();
    }
}
