/*
 * Lets the user copy the published link and change whether the notebook is public. The checkbox
 * starts from the stored state; on OK, only a changed value is sent, on a pooled thread, through
 * PublishingService.callUpdatePrivacy. Each exception that call can raise is turned into a
 * notification.
 */
package com.jetbrains.intellij.datalore.forms

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.layout.panel
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingManageAccessRightsHandler
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.api.NullResponseException
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.IconLinkLabel
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.copyToClipboard
import com.jetbrains.intellij.datalore.util.trimInMiddle
import org.apache.http.impl.client.HttpClients

import javax.swing.JCheckBox
import javax.swing.JComponent

/**
 * Shows the published notebook's link and whether anyone with it can view the notebook; OK sends a
 * changed choice to the service in the background.
 */
class PublishingShareSettingsDialog(private val myProject: Project,
                                    private val myNotebook: VirtualFile,
                                    private val myState: PublishingService.PublishedNotebookState) : DialogWrapper(myProject, false) {

  /**
   * Its starting value is the stored state, which doOKAction compares against to tell whether
   * anything changed.
   */
  private val myPublicCheckBox = JCheckBox(DataloreBundle.message("datalore.publishing.share.public"), myState.public)

  init {
    title = DataloreBundle.message("datalore.publishing.share.title", myNotebook.trimInMiddle())
    init()
  }

  override fun createCenterPanel(): JComponent? {
    val linkField = JBTextField(myState.link)
    linkField.isEditable = false
    // Carries the link as its value; the listener copies whatever value it is handed.
    val copyLink = IconLinkLabel<String>()
    copyLink.icon = AllIcons.Actions.Copy
    copyLink.setListener(LinkListener { _, link ->
      copyToClipboard(link)
      NotificationUtil.fireOkNotification(myProject, DataloreBundle.message("datalore.publishing.common_dialog.notification.copied"))
    }, myState.link)

    return panel {
      row(DataloreBundle.message("datalore.publishing.share.link")) {
        linkField(growX, pushX)
        copyLink()
      }
      row { myPublicCheckBox() }
    }
  }

  /**
   * super closes the dialog first, so the request runs after it is gone.
   */
  override fun doOKAction() {
    super.doOKAction()
    val public = myPublicCheckBox.isSelected
    // Example: stored false and the box ticked gives true, so a request goes out; leaving the box
    // as it was sends nothing.
    if (public != myState.public) {
      // Off the UI thread because the call does network work.
      ApplicationManager.getApplication().executeOnPooledThread { updatePrivacy(public) }
    }
  }

  private fun updatePrivacy(public: Boolean) {
    val publishingService = PublishingService.getInstance(myProject)
    // use closes the client whether the call returns or throws.
    HttpClients.createDefault().use { client ->
      try {
        publishingService.callUpdatePrivacy(myNotebook, public, client)
        // Reached only when the call did not throw; callUpdatePrivacy has then stored the new
        // value.
        NotificationUtil.fireOkNotification(myProject, DataloreBundle.message("datalore.publishing.share.notification.ok", myNotebook.trimInMiddle()))
      } catch (e: NotExistingNotebookException) {
        // Either the service or the missing local mapping says the notebook is gone; the handler
        // reports it.
        PublishingManageAccessRightsHandler(myProject, myNotebook).fireDeleted()
      } catch (e: InvalidTokenException) {
        // Also thrown when no token is stored; fireInvalidTokenNotification clears the token.
        AuthService.getInstance().fireInvalidTokenNotification(myProject)
      } catch (e: NullResponseException) {
        NotificationUtil.fireErrorNotification(myProject, DataloreBundle.message("datalore.publishing.share.notification.error"))
      }
    }
  }
}
