/*
 * A LinkLabel that shows only its icon: the text is a single space, and the text bounds are
 * reported as empty.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.ui.components.labels.LinkLabel
import com.intellij.util.ui.JBRectangle
import com.intellij.util.ui.UIUtil

import java.awt.Graphics
import java.awt.Rectangle

class IconLinkLabel<T> : LinkLabel<T>() {
    init {
        text = " "
        isFocusable = true
    }

    override fun paintComponent(g: Graphics) {
        super.paintComponent(g)
        // When focused, a dotted selection-coloured rectangle is drawn around the whole component.
        if (isFocusOwner) {
            val iconR = JBRectangle(0, 0, width, height)

            g.color = UIUtil.getTreeSelectionBorderColor()
            UIUtil.drawLabelDottedRectangle(this, g, iconR)
        }
    }

    override fun getTextBounds(): Rectangle {
        return Rectangle()
    }
}
