// Stand-in for the IDE platform's DialogPanel: a JPanel holding bindings between its components and model values.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JPanel

class DialogPanel : JPanel(BorderLayout()) {
    internal val bindings = ArrayList<ComponentBinding<*>>()

    /** Writes each component value to its model. */
    fun apply() = bindings.forEach { it.apply() }

    /** Reads each model value into its component. */
    fun reset() = bindings.forEach { it.reset() }

    fun isModified(): Boolean = bindings.any { it.isModified() }
}

internal class ComponentBinding<V>(
    private val myComponentGet: () -> V,
    private val myComponentSet: (V) -> Unit,
    private val myModelGet: () -> V,
    private val myModelSet: (V) -> Unit
) {
    fun apply() = myModelSet(myComponentGet())

    fun reset() = myComponentSet(myModelGet())

    fun isModified(): Boolean = myComponentGet() != myModelGet()
}
