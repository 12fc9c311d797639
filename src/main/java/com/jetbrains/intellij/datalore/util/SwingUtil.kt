/*
 * Swing helpers for reading checked entries from a CheckBoxList, outlining a component tree in red
 * to inspect layout, removing every listener from a button, and getting IntelliJ form spacing.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.ui.CheckBoxList
import com.intellij.ui.layout.SpacingConfiguration
import com.intellij.ui.layout.createIntelliJSpacingConfiguration
import java.awt.Color
import java.awt.Component
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.JComponent

/**
 * Walks the rows by index and keeps only the checked items, in row order, and mapNotNull also
 * drops null items.
 */
internal val <T : Any> CheckBoxList<T>.selectedItems: List<T> get() =
    (0 until itemsCount).mapNotNull {
        if (isItemSelected(it)) {
            getItemAt(it)
        } else {
            null
        }
    }


internal fun debugComponent(component: JComponent?) {
    // Recurses through nested JComponents and replaces any existing border.
    component?.border = BorderFactory.createLineBorder(Color.RED)

    component?.components?.forEach {
        if (it is JComponent) {
            debugComponent(it)
        }
    }
}

internal fun AbstractButton.clearActionListeners() {
    // Loops over the listener array read once at the start, so removing listeners does not disturb
    // the loop.
    actionListeners.forEach(::removeActionListener)
}

/**
 * Each read builds a new configuration.
 */
internal val INTELLIJ_SPACING_CONFIGURATION: SpacingConfiguration
    get() = createIntelliJSpacingConfiguration()
