/*
 * Shows the confirmation code that the browser page will also show, plus a link to the terms; the
 * OK button, relabeled from the bundle, is how the caller learns to go on.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewRequests

import java.net.URI
import javax.swing.JComponent

/**
 * Asks to go on with the publishing sign-in in the browser, where the same confirmation code shows.
 */
class PublishingSignInDialog(project: Project, private val myConfirmationToken: String) : DialogWrapper(project, false) {

  init {
    title = DataloreBundle.message("datalore.publishing.sign_in.dialog.title")
    setOKButtonText(DataloreBundle.message("datalore.publishing.sign_in.dialog.continue"))
    // Builds the dialog, which calls createCenterPanel, so the title and button text must be set
    // before it.
    init()
  }

  override fun createCenterPanel(): JComponent? {
    val termsLink = LinkLabel<URI>(DataloreBundle.message("datalore.publishing.sign_in.dialog.terms"), null)
    // The listener receives termsUrl as its value and opens it in the browser.
    termsLink.setListener(LinkListener { _, uri -> BrowserUtil.browse(uri) }, DataloreViewRequests.termsUrl)

    return panel {
      row { label(DataloreBundle.message("datalore.publishing.sign_in.dialog.text", myConfirmationToken)) }
      row { termsLink() }
    }
  }
}
