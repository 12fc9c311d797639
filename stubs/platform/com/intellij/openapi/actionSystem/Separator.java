// Stand-in for the IDE platform's Separator: a line between the children of a group.
package com.intellij.openapi.actionSystem;

public class Separator extends AnAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
