// Stand-in for the IDE platform's AllIcons: the action icons the plug-in names, as blank 16x16 images.
package com.intellij.icons;

import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AllIcons {
    public static class Actions {
        public static final Icon Copy = blank();
        public static final Icon Show = blank();
        public static final Icon MoveTo2 = blank();

        private static Icon blank() {
            return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        }
    }
}
