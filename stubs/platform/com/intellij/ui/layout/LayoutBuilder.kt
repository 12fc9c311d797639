// Stand-in for the IDE platform's panel { } UI DSL: rows of labelled cells, with bindings, built into a DialogPanel.
package com.intellij.ui.layout

import com.intellij.openapi.ui.ComponentBinding
import com.intellij.openapi.ui.DialogPanel
import java.awt.BorderLayout
import java.awt.Font
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Box
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0

private const val ROW_GAP = 4
private const val TITLED_INDENT = 20

fun panel(init: LayoutBuilder.() -> Unit): DialogPanel {
    val panel = DialogPanel()
    val builder = LayoutBuilder(panel)
    builder.init()
    panel.add(layoutRows(builder.rows, 0), BorderLayout.NORTH)
    return panel
}

class LayoutBuilder internal constructor(private val myPanel: DialogPanel) {
    internal val rows = ArrayList<Row>()

    fun row(label: String? = null, init: Row.() -> Unit): Row = Row(myPanel, label, null).also {
        rows.add(it)
        it.init()
    }

    fun titledRow(title: String, init: Row.() -> Unit): Row = Row(myPanel, null, title).also {
        rows.add(it)
        it.init()
    }
}

enum class CCFlags { GROW_X, PUSH_X }

/** Components added to a cell go left to right, or top to bottom in a vertical-flow cell. */
open class Cell internal constructor(internal val owner: DialogPanel, private val myVertical: Boolean) {
    private val myContent = JPanel(GridBagLayout())
    private var myCount = 0
    private var myPushed = false

    val growX: CCFlags get() = CCFlags.GROW_X
    val pushX: CCFlags get() = CCFlags.PUSH_X

    fun label(text: String, bold: Boolean = false): CellBuilder<JLabel> {
        val label = JLabel(text)
        if (bold) {
            label.font = label.font.deriveFont(Font.BOLD)
        }
        return label()
    }

    fun checkBox(text: String, prop: KMutableProperty0<Boolean>): CellBuilder<JCheckBox> {
        val box = JCheckBox(text)
        return box().withBinding({ box.isSelected }, { box.isSelected = it }, prop.getter, prop.setter)
    }

    /** Adds the component; growX stretches it, pushX gives it the spare width, gapLeft replaces the gap before it. */
    operator fun <T : JComponent> T.invoke(vararg constraints: CCFlags, gapLeft: Int = 0): CellBuilder<T> {
        val c = GridBagConstraints()
        c.anchor = GridBagConstraints.WEST
        c.fill = if (CCFlags.GROW_X in constraints) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
        if (myVertical) {
            c.gridx = 0
            c.gridy = myCount
            c.weightx = 1.0
            c.insets = Insets(if (myCount > 0) ROW_GAP else 0, gapLeft, 0, 0)
        }
        else {
            val defaultGap = if (myCount > 0) createIntelliJSpacingConfiguration().horizontalGap else 0
            c.gridx = myCount
            c.gridy = 0
            c.weightx = if (CCFlags.PUSH_X in constraints) 1.0 else 0.0
            c.insets = Insets(0, if (gapLeft > 0) gapLeft else defaultGap, 0, 0)
            myPushed = myPushed || c.weightx > 0
        }
        myContent.add(this, c)
        myCount++
        return CellBuilder(owner)
    }

    internal fun hasComponents(): Boolean = myCount > 0

    /** The cell's panel; a horizontal cell with nothing pushed gets a filler so its components stay on the left. */
    internal fun buildCell(): JComponent {
        if (!myVertical && !myPushed) {
            val c = GridBagConstraints()
            c.gridx = myCount
            c.weightx = 1.0
            myContent.add(Box.createHorizontalGlue(), c)
            myPushed = true
        }
        return myContent
    }
}

class CellBuilder<T : JComponent> internal constructor(private val myOwner: DialogPanel) {
    /** Binds the component's value to a model value; the panel's apply, reset and isModified use it. */
    fun <V> withBinding(
        componentGet: () -> V,
        componentSet: (V) -> Unit,
        modelGet: () -> V,
        modelSet: (V) -> Unit
    ): CellBuilder<T> {
        myOwner.bindings.add(ComponentBinding(componentGet, componentSet, modelGet, modelSet))
        return this
    }
}

/** A row's label and cells go on one line; its nested rows stack below it (indented under a title). */
class Row internal constructor(
    owner: DialogPanel,
    internal val rowLabel: String?,
    private val myTitle: String?
) : Cell(owner, false) {
    private val myRows = ArrayList<Row>()

    fun row(label: String? = null, init: Row.() -> Unit): Row = createRow(label).also { it.init() }

    fun createRow(label: String?): Row = Row(owner, label, null).also { myRows.add(it) }

    fun cell(isVerticalFlow: Boolean = false, init: Cell.() -> Unit) {
        val cell = Cell(owner, isVerticalFlow)
        cell.init()
        val content = cell.buildCell()
        content()
    }

    internal fun buildRow(): JComponent {
        val box = JPanel(BorderLayout())
        if (myTitle != null) {
            val title = JLabel(myTitle)
            title.font = title.font.deriveFont(Font.BOLD)
            box.add(title, BorderLayout.NORTH)
        }
        else if (hasComponents() || myRows.isEmpty()) {
            box.add(buildCell(), BorderLayout.NORTH)
        }
        if (myRows.isNotEmpty()) {
            box.add(layoutRows(myRows, if (myTitle != null) TITLED_INDENT else 0), BorderLayout.CENTER)
        }
        return box
    }
}

/** Stacks rows in a two-column grid: row labels on the left, row contents on the right. */
private fun layoutRows(rows: List<Row>, indent: Int): JComponent {
    val panel = JPanel(GridBagLayout())
    rows.forEachIndexed { y, row ->
        val top = if (y > 0) ROW_GAP else 0
        val c = GridBagConstraints()
        c.gridy = y
        c.anchor = GridBagConstraints.WEST
        if (row.rowLabel != null) {
            c.gridx = 0
            c.insets = Insets(top, indent, 0, createIntelliJSpacingConfiguration().horizontalGap)
            panel.add(JLabel(row.rowLabel), c)
            c.gridx = 1
            c.insets = Insets(top, 0, 0, 0)
        }
        else {
            c.gridx = 0
            c.gridwidth = 2
            c.insets = Insets(top, indent, 0, 0)
        }
        c.weightx = 1.0
        c.fill = GridBagConstraints.HORIZONTAL
        panel.add(row.buildRow(), c)
    }
    return panel
}
