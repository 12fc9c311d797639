// Stand-in for the IDE platform's DialogWrapper: a modal Swing dialog with OK and Cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Builds a JDialog in init() with the subclass's center panel, a hidden red error label and OK and
 * Cancel buttons. OK runs doValidate(): an error is shown in the label, otherwise a DialogPanel's
 * bindings are applied and the dialog closes with OK_EXIT_CODE. Cancel, Escape and the close box
 * close it with CANCEL_EXIT_CODE. Title, OK text and enabled state set before init() are kept in
 * fields and copied onto the widgets, so init() must run before show(). Unlike the platform's
 * dialog, it has no parent window and prints its title and validation messages to stdout.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private String myTitle = "";
    private String myOKText = "OK";
    private boolean myOKEnabled = true;
    private boolean myResizable = true;
    private int myExitCode = CANCEL_EXIT_CODE;
    private JDialog myDialog;
    private JButton myOKButton;
    private JLabel myErrorLabel;
    private JComponent myCenterPanel;

    protected DialogWrapper(Project project, boolean canBeParent) {
        // The dialog has no parent window here, so neither argument is needed.
    }

    protected abstract JComponent createCenterPanel();

    /** Builds the dialog; subclasses call it once their fields, title and OK text are set. */
    protected void init() {
        myDialog = new JDialog((Frame)null, myTitle, true);
        myDialog.setResizable(myResizable);
        myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        myDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });

        myCenterPanel = createCenterPanel();
        if (myCenterPanel instanceof DialogPanel) {
            ((DialogPanel)myCenterPanel).reset();
        }

        myErrorLabel = new JLabel();
        myErrorLabel.setForeground(Color.RED);
        myErrorLabel.setVisible(false);

        myOKButton = new JButton(myOKText);
        myOKButton.setEnabled(myOKEnabled);
        myOKButton.addActionListener(e -> onOK());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> doCancelAction());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(myOKButton);
        buttons.add(cancelButton);

        JPanel south = new JPanel(new BorderLayout());
        south.add(myErrorLabel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        if (myCenterPanel != null) {
            content.add(myCenterPanel, BorderLayout.CENTER);
        }
        content.add(south, BorderLayout.SOUTH);
        myDialog.setContentPane(content);

        myDialog.getRootPane().setDefaultButton(myOKButton);
        myDialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        myDialog.getRootPane().getActionMap().put("cancel", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doCancelAction();
            }
        });
        myDialog.pack();
        myDialog.setLocationRelativeTo(null);
    }

    private void onOK() {
        ValidationInfo info = doValidate();
        if (info == null) {
            myErrorLabel.setVisible(false);
            doOKAction();
            return;
        }
        System.out.println("[validation] " + info.message);
        myErrorLabel.setText(info.message);
        myErrorLabel.setVisible(true);
        Dimension size = myDialog.getSize();
        Dimension preferred = myDialog.getPreferredSize();
        myDialog.setSize(Math.max(size.width, preferred.width), Math.max(size.height, preferred.height));
        myDialog.validate();
        if (info.component != null) {
            info.component.requestFocusInWindow();
        }
    }

    /** Null means the input is valid. */
    protected ValidationInfo doValidate() {
        return null;
    }

    protected void doOKAction() {
        if (myCenterPanel instanceof DialogPanel) {
            ((DialogPanel)myCenterPanel).apply();
        }
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    private void close(int exitCode) {
        myExitCode = exitCode;
        myDialog.setVisible(false);
        myDialog.dispose();
    }

    /** Shows the modal dialog and returns when it is closed; as in the IDE, only on the event dispatch thread. */
    public void show() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException("A dialog is shown off the event dispatch thread: " + myTitle);
        }
        myExitCode = CANCEL_EXIT_CODE;
        System.out.println("[dialog] " + myTitle);
        myDialog.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isOK() {
        return myExitCode == OK_EXIT_CODE;
    }

    public int getExitCode() {
        return myExitCode;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
        if (myDialog != null) {
            myDialog.setTitle(title);
        }
    }

    protected void setOKButtonText(String text) {
        myOKText = text;
        if (myOKButton != null) {
            myOKButton.setText(text);
        }
    }

    public boolean isOKActionEnabled() {
        return myOKEnabled;
    }

    public void setOKActionEnabled(boolean enabled) {
        myOKEnabled = enabled;
        if (myOKButton != null) {
            myOKButton.setEnabled(enabled);
        }
    }

    public boolean isResizable() {
        return myResizable;
    }

    public void setResizable(boolean resizable) {
        myResizable = resizable;
        if (myDialog != null) {
            myDialog.setResizable(resizable);
        }
    }

    public void repaint() {
        if (myDialog != null) {
            myDialog.repaint();
        }
    }
}
