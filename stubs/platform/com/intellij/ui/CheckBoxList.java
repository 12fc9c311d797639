// Stand-in for the IDE platform's CheckBoxList: a JList whose rows are check boxes, each standing for an item.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import org.jetbrains.annotations.Nullable;

public class CheckBoxList<T> extends JList<JCheckBox> {
    private final Map<JCheckBox, T> myItems = new HashMap<>();
    private String myEmptyText;

    public CheckBoxList() {
        setModel(new DefaultListModel<>());
        setCellRenderer(new ListCellRenderer<JCheckBox>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends JCheckBox> list, JCheckBox box, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                box.setOpaque(true);
                box.setBackground(isSelected ? getSelectionBackground() : getBackground());
                box.setForeground(isSelected ? getSelectionForeground() : getForeground());
                box.setFont(getFont());
                box.setEnabled(isEnabled());
                return box;
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                Rectangle cell = index < 0 ? null : getCellBounds(index, index);
                if (isEnabled() && cell != null && cell.contains(e.getPoint())) {
                    toggle(index);
                }
            }
        });
        getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "toggleCheckBox");
        getActionMap().put("toggleCheckBox", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                for (int index : getSelectedIndices()) {
                    toggle(index);
                }
            }
        });
    }

    private void toggle(int index) {
        JCheckBox box = getModel().getElementAt(index);
        // No listener is told of the change, unlike the platform's list, which reports each toggle
        // to its check-box listener.
        box.setSelected(!box.isSelected());
        repaint(getCellBounds(index, index));
    }

    /** Replaces the rows of the current model (a DefaultListModel) with one unchecked box per item. */
    public void setItems(List<T> items, Function<T, String> textGetter) {
        DefaultListModel<JCheckBox> model = (DefaultListModel<JCheckBox>)getModel();
        model.clear();
        myItems.clear();
        for (T item : items) {
            JCheckBox box = new JCheckBox(textGetter.apply(item));
            myItems.put(box, item);
            model.addElement(box);
        }
    }

    public void setItemSelected(T item, boolean selected) {
        ListModel<JCheckBox> model = getModel();
        for (int i = 0; i < model.getSize(); i++) {
            JCheckBox box = model.getElementAt(i);
            if (Objects.equals(myItems.get(box), item)) {
                box.setSelected(selected);
            }
        }
        repaint();
    }

    public boolean isItemSelected(int index) {
        return getModel().getElementAt(index).isSelected();
    }

    /** Null when the row has no item. */
    @Nullable
    public T getItemAt(int index) {
        return myItems.get(getModel().getElementAt(index));
    }

    public int getItemsCount() {
        return getModel().getSize();
    }

    /** Shows the wait cursor over the list while busy. */
    public void setPaintBusy(boolean busy) {
        // Only the cursor changes here; the platform's list paints a busy indicator over itself
        // instead.
        setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    /** The text painted in the list while it has no rows. */
    public void setEmptyText(String text) {
        myEmptyText = text;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (myEmptyText != null && getModel().getSize() == 0) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.setFont(getFont());
            g.drawString(myEmptyText, insets.left + 4, insets.top + 4 + g.getFontMetrics().getAscent());
        }
    }
}
