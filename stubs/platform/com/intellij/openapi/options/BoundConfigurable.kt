// Stand-in for the IDE platform's BoundConfigurable: a settings page whose state lives in a DialogPanel's bindings.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class BoundConfigurable(private val myDisplayName: String) : Configurable {
    private var myPanel: DialogPanel? = null

    abstract fun createPanel(): DialogPanel

    override fun getDisplayName(): String = myDisplayName

    /** Builds the panel on the first call and fills it from the model; later calls return the same panel. */
    override fun createComponent(): JComponent {
        return myPanel ?: createPanel().also {
            it.reset()
            myPanel = it
        }
    }

    override fun isModified(): Boolean = myPanel?.isModified() ?: false

    override fun apply() {
        myPanel?.apply()
    }

    override fun reset() {
        myPanel?.reset()
    }
}
