// Stand-in for the IDE platform's ValidationInfo: a dialog input error and the component it is about.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public class ValidationInfo {
    public final String message;
    public final JComponent component;

    public ValidationInfo(String message, JComponent component) {
        this.message = message;
        this.component = component;
    }

    public String getMessage() {
        return message;
    }

    public JComponent getComponent() {
        return component;
    }
}
