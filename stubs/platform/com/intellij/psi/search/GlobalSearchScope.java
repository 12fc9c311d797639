// Stand-in for the IDE platform's GlobalSearchScope: the files of one project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class GlobalSearchScope {
    private final Project myProject;

    private GlobalSearchScope(Project project) {
        myProject = project;
    }

    public static GlobalSearchScope projectScope(Project project) {
        return new GlobalSearchScope(project);
    }

    public Project getProject() {
        return myProject;
    }
}
