// Stand-in for the IDE platform's UIUtil: the few Swing helpers the plug-in calls.
package com.intellij.util.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class UIUtil {
    private UIUtil() {
    }

    /** Runs the runnable now when on the EDT, else queues it there. */
    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        }
        else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static Color getTreeSelectionBorderColor() {
        Color color = UIManager.getColor("Tree.selectionBorderColor");
        return color != null ? color : Color.GRAY;
    }

    /** Draws a dotted outline just inside the rectangle in the graphics' current colour. */
    public static void drawLabelDottedRectangle(JComponent component, Graphics g, Rectangle bounds) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            Stroke dotted = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[]{1, 1}, 0);
            g2.setStroke(dotted);
            g2.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
        }
        finally {
            g2.dispose();
        }
    }
}
