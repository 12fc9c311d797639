// Stand-in for the IDE platform's ComboBox: a plain JComboBox.
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }
}
