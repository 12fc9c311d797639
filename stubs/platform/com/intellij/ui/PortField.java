// Stand-in for the IDE platform's PortField: a spinner of port numbers 0..65535.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PortField extends JSpinner {
    public PortField() {
        super(new SpinnerNumberModel(0, 0, 65535, 1));
        setEditor(new JSpinner.NumberEditor(this, "#"));
    }
}
