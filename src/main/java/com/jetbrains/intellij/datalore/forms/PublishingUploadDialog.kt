/*
 * Shows a fixed-size confirmation dialog before a notebook upload: a logo beside a bold title that
 * names the file, a description line, and a checkbox bound to a plugin setting. The constructor
 * sets the title, resizability and OK text, then calls init(), which builds the content through
 * createCenterPanel.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBLabel
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.util.DATALORE_LOGO
import com.jetbrains.intellij.datalore.util.trimInMiddle

import javax.swing.JComponent

class PublishingUploadDialog(project: Project, private val myNotebook: VirtualFile) : DialogWrapper(project, false) {

  init {
    title = DataloreBundle.message("datalore.publishing.upload.title")
    isResizable = false
    setOKButtonText(DataloreBundle.message("datalore.publishing.upload.button.upload"))
    // Called last so that the title and button text are already set when the dialog is built.
    init()
  }

  override fun createCenterPanel(): JComponent? {
    val logo = JBLabel(DATALORE_LOGO)

    return panel {
      row {
        cell {
          logo()
        }
        cell(isVerticalFlow = true) {
          label(DataloreBundle.message("datalore.publishing.upload.text.title", myNotebook.trimInMiddle()), bold = true)
          label(DataloreBundle.message("datalore.publishing.upload.text.description"))
          // The property reference lets the checkbox read and write showUploadDialog on the shared
          // PluginConfig instance.
          checkBox(DataloreBundle.message("datalore.publishing.upload.show_dialog.text"), PluginConfig.getInstance()::showUploadDialog)
        }
      }
    }
  }
}
