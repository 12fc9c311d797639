package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.CheckBoxList
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.uiDesigner.core.GridConstraints
import com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER
import com.intellij.uiDesigner.core.GridConstraints.ANCHOR_NORTH
import com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH
import com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL
import com.intellij.uiDesigner.core.GridConstraints.FILL_NONE
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED
import com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW
import com.intellij.uiDesigner.core.GridLayoutManager
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.util.selectedItems

import java.awt.Container
import java.awt.Dimension
import java.awt.Insets
import java.awt.event.ActionListener
import java.util.ResourceBundle
import java.util.concurrent.ExecutionException

import javax.swing.AbstractButton
import javax.swing.DefaultListModel
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingWorker

class PackageList constructor(
    project: Project,
    sdk: Sdk,
    okText: String = DataloreBundle.message("datalore.packages_select.save.default")
) : DialogWrapper(project, false) {
    private var myMainPanel: JPanel? = null
    private var myPackagesList: CheckBoxList<PackageItem>? = null
    private var mySelectAll: JButton? = null
    private var mySelectNone: JButton? = null

    init {
        setupUI()
        title = DataloreBundle.message("datalore.packages_select.title")
        myPackagesList?.setPaintBusy(true)
        myPackagesList?.setEmptyText(DataloreBundle.message("datalore.packages_select.fetching_packages"))
        initializeSelectButtons()
        isOKActionEnabled = false
        setOKButtonText(okText)
        init()

        fetchPackages(project, sdk, this)
    }

    private var myPackages: List<PackageItem>? = null

    val selectedPackages: List<PackageItem>
        get() = myPackagesList!!.selectedItems

    fun setPackages(packages: Set<PackageItem>) {
        myPackages = packages.sortedBy { it.name }
        myPackagesList?.setItems(myPackages!!) { p: PackageItem -> p.name + "-" + p.version }
        for (p in packages) {
            myPackagesList?.setItemSelected(p, p.isSelected)
        }
        myPackagesList?.setEmptyText(DataloreBundle.message("datalore.packages_select.empty_list"))
        myPackagesList?.setPaintBusy(false)
        mySelectAll?.isEnabled = true
        mySelectNone?.isEnabled = true
        isOKActionEnabled = true
    }

    override fun createCenterPanel(): JComponent? = myMainPanel

    private fun initializeSelectButtons() {
        val selectButtons = ActionListener { e ->
            val source = e.source as JButton
            val selected = source === mySelectAll
            if (source === mySelectAll || source === mySelectNone) {
                myPackages!!.forEach { p -> myPackagesList!!.setItemSelected(p, selected) }
                this.repaint()
            }
        }

        mySelectAll?.isEnabled = false
        mySelectAll?.addActionListener(selectButtons)
        mySelectNone?.isEnabled = false
        mySelectNone?.addActionListener(selectButtons)
    }

    private fun setupUI() {
        val panel = JPanel()
        myMainPanel = panel
        panel.layout = GridLayoutManager(3, 2, Insets(0, 0, 0, 0), -1, -1, false, false)
        val pane: JScrollPane = JBScrollPane()
        panel.add(pane, GridConstraints(1, 0, 2, 1, ANCHOR_CENTER, FILL_BOTH,
            SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW or SIZEPOLICY_WANT_GROW, SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, null, null, null))
        val list = CheckBoxList<PackageItem>()
        myPackagesList = list
        list.model = DefaultListModel()
        pane.setViewportView(list)
        val label = JBLabel()
        loadLabelText(
            label,
            ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.label")
        )
        panel.add(label, GridConstraints(0, 0, 1, 2, ANCHOR_CENTER, FILL_NONE,
            SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, Dimension(-1, 40), null, null))
        val container: Container = JPanel()
        container.layout = GridLayoutManager(2, 1, Insets(0, 0, 0, 0), -1, -1, false, false)
        panel.add(container, GridConstraints(1, 1, 2, 1, ANCHOR_NORTH, FILL_HORIZONTAL,
            SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, SIZEPOLICY_CAN_SHRINK or SIZEPOLICY_CAN_GROW, null, null, null))
        val selectNoneButton = JButton()
        mySelectNone = selectNoneButton
        loadButtonText(
            selectNoneButton,
            ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.select_none.text")
        )
        container.add(selectNoneButton, GridConstraints(1, 0, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL,
            SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null))
        val selectAllButton = JButton()
        mySelectAll = selectAllButton
        loadButtonText(
            selectAllButton,
            ResourceBundle.getBundle("messages/DataloreBundle").getString("datalore.packages_select.select_all.text")
        )
        container.add(selectAllButton, GridConstraints(0, 0, 1, 1, ANCHOR_CENTER, FILL_HORIZONTAL,
            SIZEPOLICY_FIXED, SIZEPOLICY_FIXED, null, null, null))
    }


    fun `$$$getRootComponent$$$`(): JComponent? {
        return myMainPanel
    }

    private fun loadLabelText(label: JLabel, s: String) {
        val buffer = StringBuffer()
        var displayedMnemonicIndex = -1
        var ch: Char = '\u0000'
        var hasMnemonic = false
        var i = 0
        while (i < s.length) {
            if (s[i] == '&') {
                i++
                if (i == s.length) {
                    break
                }
                if (!hasMnemonic && s[i] != '&') {
                    hasMnemonic = true
                    ch = s[i]
                    displayedMnemonicIndex = buffer.length
                }
            }
            buffer.append(s[i])
            i++
        }
        label.text = buffer.toString()
        if (hasMnemonic) {
            label.setDisplayedMnemonic(ch)
            label.displayedMnemonicIndex = displayedMnemonicIndex
        }
    }

    private fun loadButtonText(button: AbstractButton, s: String) {
        val buffer = StringBuffer()
        var displayedMnemonicIndex = -1
        var ch: Char = '\u0000'
        var hasMnemonic = false
        var i = 0
        while (i < s.length) {
            if (s[i] == '&') {
                i++
                if (i == s.length) {
                    break
                }
                if (!hasMnemonic && s[i] != '&') {
                    hasMnemonic = true
                    ch = s[i]
                    displayedMnemonicIndex = buffer.length
                }
            }
            buffer.append(s[i])
            i++
        }
        button.text = buffer.toString()
        if (hasMnemonic) {
            button.setMnemonic(ch)
            button.displayedMnemonicIndex = displayedMnemonicIndex
        }
    }

    companion object {
        private val LOG = Logger.getInstance(PackageList::class.java)
        private fun fetchPackages(project: Project, sdk: Sdk, packageSelector: PackageList) {
            val packageService = PackageService.getInstance(project)
            object : SwingWorker<Set<PackageItem>, Unit>() {
                override fun doInBackground(): Set<PackageItem> {
                    return packageService.getPackagesWithSelection(sdk)
                }

                override fun done() {
                    try {
                        packageSelector.setPackages(get())
                    } catch (e: Exception) {
                        when (e) {
                            is InterruptedException, is ExecutionException -> {
                                LOG.error("Exception during fetching of packages: " + e.message)
                                packageSelector.setPackages(emptySet()) // empty packages
                            }
                            else -> throw e
                        }
                    } finally {
                        packageSelector.repaint()
                    }
                }
            }.execute()
        }
    }
}
