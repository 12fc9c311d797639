// Stand-in for the IDE platform's JBRectangle: a plain Rectangle.
package com.intellij.util.ui;

import java.awt.Rectangle;

public class JBRectangle extends Rectangle {
    public JBRectangle(int x, int y, int width, int height) {
        super(x, y, width, height);
    }
}
