// Stand-in for the IDE platform's IconLoader: icons are blank 16x16 images (no SVG renderer here).
package com.intellij.openapi.util;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconLoader {
    private IconLoader() {
    }

    /** A blank 16x16 icon; warns on stderr when the path is not a class-path resource. */
    public static Icon getIcon(String path) {
        if (IconLoader.class.getResource(path) == null) {
            System.err.println("warning: icon resource not found: " + path);
        }
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
