/*
 * Base for publishing handlers: a subclass implements handle and reports the outcome through
 * onSuccess or onFail, which post notifications into the Datalore group using the titles and error
 * text fixed at construction. The success notification carries the published link and two actions,
 * one reopening access-rights management for the notebook and one copying the link.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.SUCCESS_ICON
import com.jetbrains.intellij.datalore.util.trimInMiddle

abstract class PublishingActionWithResultHandler(protected val myProject: Project,
                                                 protected val myNotebook: VirtualFile,
                                                 private val mySuccessTitle: String,
                                                 private val myErrorTitle: String,
                                                 private val myErrorDescription: String) {

  protected val myAuthService = AuthService.getInstance()

  protected val myPublishingService = PublishingService.getInstance(myProject)

  abstract fun handle()

  /**
   * Shortened notebook name computed once at construction; trimInMiddle is called here without the
   * NOTIFICATION_FILENAME_CUTOFF argument passed elsewhere.
   */
  protected val myNotebookTrimmedName = trimInMiddle(myNotebook)

  protected fun onSuccess(notebookState: PublishingService.PublishedNotebookState) {

    // The description embeds notebookState.link; the UrlOpeningListener opens links clicked in it
    // and is told not to expire the notification on click.
    val okNotification = Notification(
      NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId,
      SUCCESS_ICON,
      mySuccessTitle,
      null,
      DataloreBundle.message("datalore.publishing.common.notification.ok.description", notebookState.link),
      NotificationType.INFORMATION,
      NotificationListener.UrlOpeningListener(false)
    )

    // The action receives this notification so it can hide it and expire it if the notebook turns
    // out to be deleted.
    okNotification.addAction(
      ManageAccessRightsAction(
        myProject,
        myNotebook,
        okNotification,
        DataloreBundle.message("datalore.publishing.common.notification.ok.manage_access_rights")
      )
    )
    okNotification.addAction(
      CopyLinkToClipboardAction(
        myProject,
        notebookState.link,
        DataloreBundle.message("datalore.publishing.common.notification.ok.copy_link")
      )
    )

    okNotification.notify(myProject)
  }

  protected fun onFail() {
    val errorNotification = Notification(
      NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId,
      FAIL_ICON,
      myErrorTitle,
      null,
      myErrorDescription,
      NotificationType.ERROR,
      null
    )

    errorNotification.notify(myProject)
  }
}
