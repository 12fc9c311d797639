/*
 * Fetches a notebook's current publishing metadata in a cancellable background task and, when a
 * state exists, opens the share-settings dialog for it. The task talks to the server through an
 * HTTP client created per call and closed when the fetch ends or is cancelled. Deleted notebooks,
 * invalid tokens and failed fetches each get their own notification, and subclasses can react to a
 * missing state through onNoState.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.forms.PublishingShareSettingsDialog
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NOTIFICATION_FILENAME_CUTOFF
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.isIPython
import com.jetbrains.intellij.datalore.util.trimInMiddle
import org.apache.http.impl.client.HttpClients

open class PublishingManageAccessRightsHandler(
    private val myProject: Project,
    private val myNotebook: VirtualFile
) {

  private val myPublishingService = PublishingService.getInstance(myProject)

  private val myAuthService = AuthService.getInstance()

  fun handle() {
    // Only IPython notebooks are handled; other files do nothing.
    if (!myNotebook.isIPython()) return

    val client = HttpClients.createDefault()

    object : BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.common.getting_meta.progress")) {
      override fun doRun(indicator: ProgressIndicator) {
        indicator.isIndeterminate = true

        try {
          // A null result from the fetch is turned into GetMetaException so onThrowable can show
          // the generic failure notification.
          myPublishingService.fetchAndUpdateNotebookStatus(myNotebook, client) ?: throw GetMetaException()
        } catch (e: NotExistingNotebookException) {
          fireDeleted()
          onNoState()

          // Rethrown after notifying so the failure still propagates out of doRun.
          throw e
        } catch (e: InvalidTokenException) {
          myAuthService.fireInvalidTokenNotification(myProject)

          throw e
        } finally {
          client.close()
        }
      }

      // Closing here as well as in doRun's finally covers cancellation.
      override fun doOnCancel() {
        client.close()
      }

      override fun onSuccess() {
        // Reads the state that the fetch stored in the service; if none is present the notebook is
        // treated as deleted, the same as a NotExistingNotebookException.
        val state = myPublishingService.getNotebookState(myNotebook)

        if (state == null) {
          fireDeleted()
          onNoState()
        } else {
          val shareSettingDialog = PublishingShareSettingsDialog(myProject, myNotebook, state)
          shareSettingDialog.show()
        }

      }

      override fun onThrowable(error: Throwable) {
        // Only GetMetaException gets the generic failure notification; the other errors, already
        // notified in doRun, are just passed on to the base handling.
        if (error is GetMetaException) {
          onFail()
        }
        super.onThrowable(error)
      }

    }.queue()
  }

  protected open fun onNoState() {}


  fun onFail() {
    Notification(
        NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId,
        FAIL_ICON,
        DataloreBundle.message("datalore.publishing.manage_access_rights.notification.error.title", trimInMiddle(myNotebook, NOTIFICATION_FILENAME_CUTOFF)),
        null,
        DataloreBundle.message("datalore.publishing.common.notification.getting_meta.fail"),
        NotificationType.ERROR,
        null
    ).notify(myProject)
  }

  fun fireDeleted() {
    myPublishingService.fireNotebookDeletedNotification(
        myNotebook,
        DataloreBundle.message("datalore.publishing.manage_access_rights.notification.error.title", trimInMiddle(myNotebook, NOTIFICATION_FILENAME_CUTOFF))
    )
  }

}
