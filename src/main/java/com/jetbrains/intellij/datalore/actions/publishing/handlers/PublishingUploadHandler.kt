/*
 * Uploads a notebook to the publishing service, first asking for confirmation in a dialog when the
 * plugin config requests it. A pooled thread shows the dialog on the UI thread, waits for the
 * answer, and then queues a single background task. That task owns one HTTP client and stores the
 * returned notebook meta as the mapping for the file. It then reads the notebook state back to
 * choose between the success and failure notifications. Cancels, errors and successes are counted
 * under the UPLOAD action.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.config.PluginConfig
import com.jetbrains.intellij.datalore.forms.PublishingUploadDialog
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.NOTIFICATION_FILENAME_CUTOFF
import com.jetbrains.intellij.datalore.util.trimInMiddle
import org.apache.http.impl.client.HttpClients

class PublishingUploadHandler(project: Project, notebook: VirtualFile) : PublishingActionWithResultHandler(
        project,
        notebook,
        DataloreBundle.message("datalore.publishing.upload.notification.ok.title", notebook.trimInMiddle()),
        DataloreBundle.message("datalore.publishing.upload.notification.error.title", notebook.trimInMiddle(NOTIFICATION_FILENAME_CUTOFF)),
        DataloreBundle.message("datalore.publishing.upload.notification.error.description")) {

    /**
     * Fetched once when the handler is built; showUploadDialog is read again on each upload()
     * call.
     */
    private val myPluginConfig = PluginConfig.getInstance()

    override fun handle() {
        // handle() returns at once. The queuing of the upload task happens on a pooled thread, which
        // waits for the optional dialog on the UI thread.
        ApplicationManager.getApplication().executeOnPooledThread(Runnable { upload() })
    }

    private fun upload() {

        if (myPluginConfig.showUploadDialog) {
            // Written inside the UI-thread lambda and read only after invokeAndWait returns, by
            // which point the lambda has finished.
            var ok = false
            ApplicationManager.getApplication().invokeAndWait {
                val uploadDialog = PublishingUploadDialog(myProject, myNotebook)

                ok = uploadDialog.showAndGet()
            }

            // When the dialog is dismissed, nothing is queued, no client is created and no
            // statistics are recorded.
            if (!ok) {
                return
            }
        }

        val client = HttpClients.createDefault()

        val uploadTask = object :
                BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.upload.progress", myNotebookTrimmedName)) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null result becomes UploadFailedException. The mapping is stored only for
                    // a non-null result, and always before onSuccess reads the state back.
                    val uploadResult = myPublishingService.callUpload(myNotebook, false, client) ?: throw UploadFailedException()
                    myPublishingService.updateNotebookMapping(myNotebook, uploadResult.notebookMeta)
                }
                catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                }
                finally {
                    // Closes the client whether the upload returns normally or throws; doOnCancel
                    // closes it as well.
                    client.close()
                }
            }

            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPLOAD)
                client.close()
            }

            override fun onSuccess() {
                super.onSuccess()
                // The state comes from the mapping stored in doRun. Null is counted as an error
                // and reported through onFail; otherwise the state is passed to onSuccess.
                when (val notebookState = myPublishingService.getNotebookState(myNotebook)) {
                    null -> {
                        DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPLOAD)
                        onFail()
                    }
                    else -> {
                        DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.UPLOAD)
                        onSuccess(notebookState)
                    }
                }
            }

            override fun onThrowable(error: Throwable) {
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPLOAD)
                // The generic failure notification is shown only for a null upload result; an
                // invalid token has already raised its own notification.
                if (error is UploadFailedException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }

        uploadTask.queue()
    }
}
