// Stand-in for the IDE platform's LinkLabel: a JLabel that calls its listener when its text or icon is clicked, or on Enter/space when focusable and focused.
package com.intellij.ui.components.labels;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class LinkLabel<T> extends JLabel {
    private LinkListener<T> myListener;
    private T myData;

    public LinkLabel() {
        this(null, null);
    }

    public LinkLabel(String text, Icon icon) {
        super(text, icon, LEADING);
        // A fixed colour, where the platform takes the link colour from the current theme.
        setForeground(new Color(0x2470B3));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Only links that ask for it (setFocusable(true)) take the keyboard focus.
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)
                    && (getTextBounds().contains(e.getPoint()) || getIconBounds().contains(e.getPoint()))) {
                    doClick();
                }
            }
        });
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "linkSelected");
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "linkSelected");
        getActionMap().put("linkSelected", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doClick();
            }
        });
    }

    public void setListener(LinkListener<T> listener, T data) {
        myListener = listener;
        myData = data;
    }

    private void doClick() {
        if (myListener != null && isEnabled()) {
            myListener.linkSelected(this, myData);
        }
    }

    /** Where the text is drawn; a click inside it (or inside the icon) activates the link. */
    protected Rectangle getTextBounds() {
        Rectangle textR = new Rectangle();
        layoutLabel(new Rectangle(), textR);
        return textR;
    }

    private Rectangle getIconBounds() {
        Rectangle iconR = new Rectangle();
        layoutLabel(iconR, new Rectangle());
        return iconR;
    }

    private void layoutLabel(Rectangle iconR, Rectangle textR) {
        Insets insets = getInsets();
        Rectangle viewR = new Rectangle(insets.left, insets.top,
                                        getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
        SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), getText(), getIcon(),
                                           getVerticalAlignment(), getHorizontalAlignment(),
                                           getVerticalTextPosition(), getHorizontalTextPosition(),
                                           viewR, iconR, textR, getIconTextGap());
    }
}
