// Stand-in for the IDE platform's JBScrollPane: a plain JScrollPane.
package com.intellij.ui.components;

import javax.swing.JScrollPane;

public class JBScrollPane extends JScrollPane {
    public JBScrollPane() {
    }
}
