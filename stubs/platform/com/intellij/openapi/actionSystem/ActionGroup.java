// Stand-in for the IDE platform's ActionGroup: an action whose children are shown as a submenu or inline.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ActionGroup extends AnAction {
    private boolean myPopup;

    public ActionGroup() {
    }

    public ActionGroup(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    /** The event may be null. */
    public abstract AnAction[] getChildren(AnActionEvent e);

    public boolean isPopup() {
        return myPopup;
    }

    public void setPopup(boolean popup) {
        myPopup = popup;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
