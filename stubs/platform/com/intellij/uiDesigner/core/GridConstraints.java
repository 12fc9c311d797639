// Stand-in for the UI designer's GridConstraints: where a component sits in a GridLayoutManager grid and how it sizes.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/**
 * anchor: 0 centre, else a sum of ANCHOR_NORTH, ANCHOR_SOUTH, ANCHOR_EAST, ANCHOR_WEST.
 * fill: FILL_NONE, FILL_HORIZONTAL, FILL_VERTICAL, FILL_BOTH.
 * size policies: a sum of SIZEPOLICY_CAN_SHRINK, SIZEPOLICY_CAN_GROW, SIZEPOLICY_WANT_GROW; growing gives the
 * column (row) a share of the spare width (height), wanting to grow a larger one.
 * min and preferred sizes raise the component's own sizes; -1 or null leaves them. indent is in steps of 10 pixels.
 */
public class GridConstraints {
    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_NORTH = 1;
    public static final int ANCHOR_SOUTH = 2;
    public static final int ANCHOR_EAST = 4;
    public static final int ANCHOR_WEST = 8;

    public static final int FILL_NONE = 0;
    public static final int FILL_HORIZONTAL = 1;
    public static final int FILL_VERTICAL = 2;
    public static final int FILL_BOTH = 3;

    public static final int SIZEPOLICY_FIXED = 0;
    public static final int SIZEPOLICY_CAN_SHRINK = 1;
    public static final int SIZEPOLICY_CAN_GROW = 2;
    public static final int SIZEPOLICY_WANT_GROW = 4;

    final int row;
    final int column;
    final int rowSpan;
    final int colSpan;
    final int anchor;
    final int fill;
    final int hSizePolicy;
    final int vSizePolicy;
    final Dimension minimumSize;
    final Dimension preferredSize;
    final int indent;

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                           int hSizePolicy, int vSizePolicy,
                           Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy,
             minimumSize, preferredSize, maximumSize, 0);
    }

    /** maximumSize is accepted and not used. */
    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill,
                           int hSizePolicy, int vSizePolicy,
                           Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = hSizePolicy;
        this.vSizePolicy = vSizePolicy;
        this.minimumSize = minimumSize;
        this.preferredSize = preferredSize;
        this.indent = indent;
    }
}
