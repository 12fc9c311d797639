// Stand-in for the IDE platform's Presentation: how an action shows (text, description, icon, enabled, visible).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/**
 * Setters only store the value, unlike the IDE's Presentation, which also notifies its property
 * change listeners.
 */
public class Presentation {
    private volatile String myText;
    private volatile String myDescription;
    private volatile Icon myIcon;
    private volatile boolean myEnabled = true;
    private volatile boolean myVisible = true;

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public String getDescription() {
        return myDescription;
    }

    public void setDescription(String description) {
        myDescription = description;
    }

    public Icon getIcon() {
        return myIcon;
    }

    public void setIcon(Icon icon) {
        myIcon = icon;
    }

    public boolean isEnabled() {
        return myEnabled;
    }

    public void setEnabled(boolean enabled) {
        myEnabled = enabled;
    }

    public boolean isVisible() {
        return myVisible;
    }

    public void setVisible(boolean visible) {
        myVisible = visible;
    }

    public boolean isEnabledAndVisible() {
        return myEnabled && myVisible;
    }

    public void setEnabledAndVisible(boolean enabled) {
        myEnabled = enabled;
        myVisible = enabled;
    }
}
