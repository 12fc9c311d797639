/*
 * Offers the given notebooks in a combo box sorted by display name; selectedNotebook maps the
 * chosen index back to its file.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.ProjectService

import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent

/**
 * Asks which of the project's notebooks becomes the workbook's sheet; notebooks are shown by their
 * project-relative path.
 */
class IPythonNotebookSelector(project: Project, notebooks: Collection<VirtualFile>) : DialogWrapper(project, false) {

  /**
   * Declared before myNotebooks because displayName reads it while the later initializers run, and
   * initializers run in declaration order.
   */
  private val myProjectService = ProjectService.getInstance(project)

  private val myNotebooks = notebooks.sortedBy { displayName(it) }

  /**
   * Items are built from the sorted list, so index i in the box is myNotebooks[i].
   */
  private val myNotebookBox = ComboBox(DefaultComboBoxModel(myNotebooks.map { displayName(it) }.toTypedArray()))

  /**
   * getOrNull gives null for index -1, which the box reports when nothing is selected, as with no
   * notebooks.
   */
  val selectedNotebook: VirtualFile?
    get() = myNotebooks.getOrNull(myNotebookBox.selectedIndex)

  init {
    title = DataloreBundle.message("datalore.notebook_select.title")
    init()
  }

  override fun createCenterPanel(): JComponent? {
    return panel {
      row { label(DataloreBundle.message("datalore.notebook_select.label")) }
      row { myNotebookBox(growX) }
    }
  }

  private fun displayName(notebook: VirtualFile): String = myProjectService.getRelativePath(notebook) ?: notebook.name
}
