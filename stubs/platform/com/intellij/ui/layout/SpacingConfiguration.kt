// Stand-in for the IDE platform's SpacingConfiguration: the gaps the panel DSL leaves between components.
package com.intellij.ui.layout

interface SpacingConfiguration {
    val horizontalGap: Int
}

fun createIntelliJSpacingConfiguration(): SpacingConfiguration = object : SpacingConfiguration {
    override val horizontalGap = 8
}
