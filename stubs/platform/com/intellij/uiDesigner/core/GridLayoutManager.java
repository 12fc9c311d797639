// Stand-in for the UI designer's GridLayoutManager: a grid of cells, laid out by a GridBagLayout underneath.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class GridLayoutManager implements LayoutManager2 {
    private static final int DEFAULT_GAP = 5;
    private static final int INDENT_STEP = 10;

    private final GridBagLayout myGridBag = new GridBagLayout();
    private final Map<Component, GridConstraints> myConstraints = new HashMap<>();
    private final int myRows;
    private final int myColumns;
    private final Insets myMargin;
    private final int myHGap;
    private final int myVGap;

    /** A gap of -1 means the default gap; sameSizeHorizontally/Vertically are not used. */
    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        myRows = rowCount;
        myColumns = columnCount;
        myMargin = margin;
        myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
        myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (!(constraints instanceof GridConstraints)) {
            throw new IllegalArgumentException("GridLayoutManager needs GridConstraints, got " + constraints);
        }
        myConstraints.put(comp, (GridConstraints)constraints);
        myGridBag.setConstraints(comp, toGridBag(comp, (GridConstraints)constraints));
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        throw new IllegalArgumentException("GridLayoutManager needs GridConstraints");
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        myConstraints.remove(comp);
        myGridBag.removeLayoutComponent(comp);
    }

    private GridBagConstraints toGridBag(Component comp, GridConstraints gc) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = gc.column;
        c.gridy = gc.row;
        c.gridwidth = gc.colSpan;
        c.gridheight = gc.rowSpan;
        c.weightx = weight(gc.hSizePolicy);
        c.weighty = weight(gc.vSizePolicy);
        c.fill = gc.fill == GridConstraints.FILL_BOTH ? GridBagConstraints.BOTH
                 : gc.fill == GridConstraints.FILL_HORIZONTAL ? GridBagConstraints.HORIZONTAL
                 : gc.fill == GridConstraints.FILL_VERTICAL ? GridBagConstraints.VERTICAL
                 : GridBagConstraints.NONE;
        c.anchor = anchor(gc.anchor);
        c.insets = new Insets(
            gc.row == 0 ? myMargin.top : myVGap,
            (gc.column == 0 ? myMargin.left : myHGap) + gc.indent * INDENT_STEP,
            gc.row + gc.rowSpan >= myRows ? myMargin.bottom : 0,
            gc.column + gc.colSpan >= myColumns ? myMargin.right : 0);
        // The given minimum or preferred size is reached by padding the component's own size.
        Dimension own = comp.getPreferredSize();
        // The larger of the given minimum and preferred sizes pads the component's preferred size,
        // so a given minimum also raises the preferred size, which the platform's manager keeps
        // apart from it.
        c.ipadx = Math.max(0, Math.max(width(gc.minimumSize), width(gc.preferredSize)) - own.width);
        c.ipady = Math.max(0, Math.max(height(gc.minimumSize), height(gc.preferredSize)) - own.height);
        return c;
    }

    private static double weight(int sizePolicy) {
        // Growing cells here share spare space by weight, 2 for want-grow and 1 for can-grow,
        // whereas the platform's manager gives spare space only to want-grow cells when any exist,
        // and to can-grow cells otherwise.
        if ((sizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0) {
            return 2;
        }
        return (sizePolicy & GridConstraints.SIZEPOLICY_CAN_GROW) != 0 ? 1 : 0;
    }

    private static int anchor(int anchor) {
        boolean north = (anchor & GridConstraints.ANCHOR_NORTH) != 0;
        boolean south = (anchor & GridConstraints.ANCHOR_SOUTH) != 0;
        boolean east = (anchor & GridConstraints.ANCHOR_EAST) != 0;
        boolean west = (anchor & GridConstraints.ANCHOR_WEST) != 0;
        if (north) {
            return west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH;
        }
        if (south) {
            return west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH;
        }
        return west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    }

    private static int width(Dimension size) {
        return size == null ? -1 : size.width;
    }

    private static int height(Dimension size) {
        return size == null ? -1 : size.height;
    }

    /** Paddings follow the components' current sizes (a label's text may change after it is added). */
    private void update() {
        for (Map.Entry<Component, GridConstraints> entry : myConstraints.entrySet()) {
            myGridBag.setConstraints(entry.getKey(), toGridBag(entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        update();
        return myGridBag.preferredLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        update();
        return myGridBag.minimumLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return myGridBag.maximumLayoutSize(target);
    }

    @Override
    public void layoutContainer(Container parent) {
        update();
        myGridBag.layoutContainer(parent);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return myGridBag.getLayoutAlignmentX(target);
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return myGridBag.getLayoutAlignmentY(target);
    }

    @Override
    public void invalidateLayout(Container target) {
        myGridBag.invalidateLayout(target);
    }
}

