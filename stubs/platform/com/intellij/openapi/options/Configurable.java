// Stand-in for the IDE platform's Configurable: a settings page with its own Swing component.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply();

    void reset();

    /** Marks a page whose component is shown without a scroll pane. */
    interface NoScroll {
    }
}
