// Stand-in for the IDE platform's ComponentPopupBuilder: collects a popup's title and makes the popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

public class ComponentPopupBuilder {
    private final JComponent myContent;
    private final JComponent myPreferredFocus;
    private String myTitle = "";

    ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
        myContent = content;
        myPreferredFocus = preferredFocus;
    }

    /** The popup is centred in the active window, so the project is not needed. */
    public ComponentPopupBuilder setProject(Project project) {
        return this;
    }

    public ComponentPopupBuilder setTitle(String title) {
        myTitle = title;
        return this;
    }

    public JBPopup createPopup() {
        return new JBPopup(myContent, myPreferredFocus, myTitle);
    }
}
