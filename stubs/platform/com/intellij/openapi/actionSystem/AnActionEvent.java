// Stand-in for the IDE platform's AnActionEvent: the project, data context and presentation an action is updated and run with.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Project myProject;
    private final DataContext myDataContext;
    private final Presentation myPresentation;

    public AnActionEvent(Project project, DataContext dataContext, Presentation presentation) {
        myProject = project;
        myDataContext = dataContext;
        myPresentation = presentation;
    }

    public Project getProject() {
        return myProject;
    }

    public DataContext getDataContext() {
        return myDataContext;
    }

    public Presentation getPresentation() {
        return myPresentation;
    }
}
