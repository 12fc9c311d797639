/*
 * Updates a published notebook through two chained background tasks: a status check that refreshes
 * the notebook's stored state, then the update call, which is started only from the check's
 * success callback. Each task uses its own HTTP client and closes it both in the finally block of
 * doRun and on cancel. In both tasks a null service result becomes NotebookUpdateException, so
 * onThrowable calls onFail only for that case. A missing notebook raises the deleted notification
 * and an invalid token raises the token notification, and both exceptions are rethrown. Cancels,
 * errors and a successful update are counted under the UPDATE action.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.InvalidTokenException
import com.jetbrains.intellij.datalore.api.NotExistingNotebookException
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.NOTIFICATION_FILENAME_CUTOFF
import com.jetbrains.intellij.datalore.util.trimInMiddle
import org.apache.http.impl.client.HttpClients

/**
 * The success title is trimmed with the default length of trimInMiddle, while the error title is
 * cut at NOTIFICATION_FILENAME_CUTOFF.
 */
class PublishingUpdateHandler(project: Project, notebook: VirtualFile)
    : PublishingActionWithResultHandler(project,
                                        notebook,
                                        DataloreBundle.message("datalore.publishing.update.notification.ok.title",
                                                               notebook.trimInMiddle()),
                                        DataloreBundle.message("datalore.publishing.update.notification.error.title",
                                                               notebook.trimInMiddle(NOTIFICATION_FILENAME_CUTOFF)),
                                        DataloreBundle.message("datalore.publishing.update.notification.error.description")) {
    /**
     * Only queues the status check and returns; no network work runs on the calling thread.
     */
    override fun handle() {

        // This client belongs to the status check only. The check closes it when it ends or is
        // cancelled, and update() creates a new one.
        val client = HttpClients.createDefault()

        // Refresh the notebook status first; the update runs only if the notebook still exists
        val checkStatusTask = object : BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.common.getting_meta.progress")) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null result is turned into NotebookUpdateException so onThrowable can tell
                    // it apart from exceptions thrown by the service itself.
                    myPublishingService.fetchAndUpdateNotebookStatus(myNotebook, client) ?: throw NotebookUpdateException()
                }
                catch (e: NotExistingNotebookException) {
                    // Rethrowing stops onSuccess from running, so no update is queued; onThrowable
                    // still counts the error but skips onFail, because this is not
                    // NotebookUpdateException.
                    fireDeleted()
                    throw e
                }
                catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                }
                finally {
                    // Runs after a normal return and after any exception, so the client is closed
                    // on every way out of doRun.
                    client.close()
                }
            }

            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPDATE)
                client.close()
            }

            override fun onSuccess() {
                super.onSuccess()
                // Reads the state that the fetch has just stored. If it is null, the notebook is
                // treated as deleted and update() is never called.
                when (myPublishingService.getNotebookState(myNotebook)) {
                    null -> fireDeleted()
                    else -> update()
                }
            }

            override fun onThrowable(error: Throwable) {
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                // Only the null-result case gets the generic failure notification here; other
                // exceptions have already raised their own notification in doRun.
                if (error is NotebookUpdateException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }

        checkStatusTask.queue()
    }

    private fun update() {
        // A fresh client is created because the status check's client has already been closed at
        // this point.
        val client = HttpClients.createDefault()

        val updateTask = object :
                BackgroundableCancellableTaskWithTimer(myProject, DataloreBundle.message("datalore.publishing.update.progress", myNotebookTrimmedName)) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true
                try {
                    // A null update result is mapped to NotebookUpdateException, and the deleted
                    // and token cases are handled in the same way as in the status check.
                    myPublishingService.callUpdate(myNotebook, client) ?: throw NotebookUpdateException()
                }
                catch (e: InvalidTokenException) {
                    myAuthService.fireInvalidTokenNotification(myProject)
                    throw e
                }
                catch (e: NotExistingNotebookException) {
                    fireDeleted()
                    throw e
                }
                finally {
                    client.close()
                }

            }

            override fun doOnCancel() {
                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.UPDATE)
                client.close()
            }

            override fun onSuccess() {
                super.onSuccess()
                // Re-reads the state after the update. Null is counted as an error and shown
                // through onFail; otherwise that state is passed to onSuccess.
                when (val notebookState = myPublishingService.getNotebookState(myNotebook)) {
                    null -> {
                        DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                        onFail()
                    }
                    else -> {
                        DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.UPDATE)
                        onSuccess(notebookState)
                    }
                }
            }

            override fun onThrowable(error: Throwable) {
                DataloreActionsCounterCollector.countError(LoggedActionWithResult.UPDATE)
                if (error is NotebookUpdateException) {
                    onFail()
                }
                super.onThrowable(error)
            }
        }

        updateTask.queue()
    }

    /**
     * The deleted notification reuses the update error title, but built from myNotebookTrimmedName
     * rather than the cutoff-trimmed name used in the constructor.
     */
    private fun fireDeleted() = myPublishingService.fireNotebookDeletedNotification(myNotebook,
                                                                                    DataloreBundle.message("datalore.publishing.update.notification.error.title",
                                                                                                           myNotebookTrimmedName))
}
