// Stand-in for the IDE platform's JBPopup: a small titled window showing a component; Escape or the window's close button closes it.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Prints the title and the text of every JLabel nested in the content to stdout, which the
 * platform's popup does not do. It then opens a modeless JDialog owned by the active window,
 * running on the EDT, or posting itself there when called from another thread.
 */
public class JBPopup {
    private final JComponent myContent;
    private final JComponent myPreferredFocus;
    private final String myTitle;

    JBPopup(JComponent content, JComponent preferredFocus, String title) {
        myContent = content;
        myPreferredFocus = preferredFocus;
        myTitle = title;
    }

    /** Prints "[popup] title: label texts" and shows the popup centred in the active window. */
    public void showCenteredInCurrentWindow(Project project) {
        List<String> texts = new ArrayList<>();
        collectLabelTexts(myContent, texts);
        System.out.println("[popup] " + myTitle + ": " + String.join(" ", texts));
        if (SwingUtilities.isEventDispatchThread()) {
            showWindow();
        }
        else {
            SwingUtilities.invokeLater(this::showWindow);
        }
    }

    private static void collectLabelTexts(Component component, List<String> texts) {
        if (component instanceof JLabel && ((JLabel)component).getText() != null) {
            texts.add(((JLabel)component).getText());
        }
        if (component instanceof Container) {
            for (Component child : ((Container)component).getComponents()) {
                collectLabelTexts(child, texts);
            }
        }
    }

    private void showWindow() {
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        JDialog window = new JDialog(owner, myTitle);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        panel.add(myContent, BorderLayout.CENTER);
        window.setContentPane(panel);
        window.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        window.getRootPane().getActionMap().put("close", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                window.dispose();
            }
        });
        window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        window.pack();
        window.setLocationRelativeTo(owner);
        window.setVisible(true);
        if (myPreferredFocus != null) {
            myPreferredFocus.requestFocusInWindow();
        }
    }
}
