// Stand-in for the IDE platform's JBPopupFactory: makes builders of popups that show a component.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class JBPopupFactory {
    private static final JBPopupFactory ourInstance = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return ourInstance;
    }

    /** preferredFocus may be null. */
    public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
        return new ComponentPopupBuilder(content, preferredFocus);
    }
}
