/*
 * Base for actions that need a publishing sign-in before they run. A background task checks or
 * obtains a publishing token, and then, on the UI thread, either runs doAction directly or starts
 * a browser confirmation flow. That flow opens a URL and shows a sticky waiting notification with
 * retry and cancel actions. It also hands a Timer to SignInWaitTask on a pooled thread; expiring
 * the notification stops the timers and reports success or cancellation. The presentation is
 * disabled while a run is in progress and re-enabled as each path ends.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.ide.BrowserUtil
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.ui.AnimatedIcon
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import com.jetbrains.intellij.datalore.forms.PublishingSignInDialog
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.statistics.DataloreActionsCounterCollector
import com.jetbrains.intellij.datalore.statistics.LoggedActionWithResult
import com.jetbrains.intellij.datalore.util.BackgroundableCancellableTaskWithTimer
import com.jetbrains.intellij.datalore.util.FAIL_ICON
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.SUCCESS_ICON
import java.util.Timer
import javax.swing.Icon
import org.apache.http.impl.client.HttpClients

/**
 * Subclasses override doAction; showDialog controls whether PublishingSignInDialog must be
 * accepted before the browser opens.
 */
abstract class AuthorizedPublishingAction(
    text: String? = null,
    description: String? = null,
    icon: Icon? = null,
    private val showDialog: Boolean = true
) : AnAction(text, description, icon) {

    private val myAuthService = AuthService.getInstance()

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Captured before the check so the success notification appears only when this run
        // performed the sign-in, not when an existing token was merely validated.
        val wasSignedIn = myAuthService.isPublishedSignedIn()

        // Keeps the action from being triggered again while the check or confirmation is pending.
        e.presentation.isEnabled = false

        // One client per run; it is closed either after the token call or in doOnCancel.
        val httpClient = HttpClients.createDefault()
        var canceled = false
        object : BackgroundableCancellableTaskWithTimer(project,
            DataloreBundle.message("datalore.publishing.sign_in.check_token_progress")) {
            override fun doRun(indicator: ProgressIndicator) {
                indicator.isIndeterminate = true

                // Without a stored token a new one is requested; otherwise the existing one is
                // validated. In either case, a non-null confirmationToken in the response means
                // the user must confirm in the browser.
                val response = if (!myAuthService.hasPublishingToken()) {
                    myAuthService.receivePublishingToken(httpClient)
                } else {
                    myAuthService.validatePublishingToken(httpClient)
                }
                httpClient.close()

                // If the task was cancelled during the request, doOnCancel has already re-enabled
                // the action, so no UI work is scheduled.
                if (canceled) {
                    return
                }

                ApplicationManager.getApplication().invokeLater {
                    if (response == null) {
                        onErrorSignIn(project)
                        e.presentation.isEnabled = true
                        return@invokeLater
                    }

                    val confirmationToken = response.confirmationToken

                    if (confirmationToken != null) {
                        signIn(e, confirmationToken)
                    } else {
                        if (!wasSignedIn) {
                            onSuccessSignIn(project)
                        }
                        doAction(e)
                        e.presentation.isEnabled = true
                    }
                }
            }

            /**
             * Sets the flag that doRun checks after the request, closes the shared client and
             * counts the sign-in as cancelled.
             */
            override fun doOnCancel() {
                canceled = true

                httpClient.close()

                DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.SIGN_IN)
                e.presentation.isEnabled = true
            }
        }.queue()
    }

    /**
     * Opens the confirmation page for the token, after the user accepts PublishingSignInDialog
     * when showDialog is set.
     */
    private fun signIn(e: AnActionEvent, confirmationToken: String) {
        val project = e.project ?: return

        if (showDialog) {
            val dialog = PublishingSignInDialog(project, confirmationToken)
            val isOkExitCode = dialog.showAndGet()
            if (!isOkExitCode) {
                onCancelSignIn(project)
                e.presentation.isEnabled = true
                return
            }
        }

        BrowserUtil.browse(DataloreViewRequests.getConfirmTokenUrl(confirmationToken))

        val notification = Notification(
            NotificationUtil.STICKY_DATALORE_NOTIFICATION_GROUP.displayId, AnimatedIcon.Default(),
            DataloreBundle.message("datalore.publishing.sign_in.text.waiting.title"), null,
            DataloreBundle.message("datalore.publishing.sign_in.text.waiting.description"),
            NotificationType.INFORMATION, null
        )

        notification.addAction(TryAgainAction(confirmationToken))

        // CancelAction and the expiry handler both cancel this Timer, and it is also passed to
        // SignInWaitTask.
        val timer = Timer()

        notification.addAction(CancelAction(notification, timer))
        // Expiry ends this flow: it stops the local timer and the AuthService timer task,
        // re-enables the action and reports the outcome from the current sign-in state.
        notification.whenExpired {
            timer.cancel()
            timer.purge()
            myAuthService.timerTask.cancel()
            e.presentation.isEnabled = true
            if (myAuthService.isPublishedSignedIn()) {
                onSuccessSignIn(project)
            } else {
                onCancelSignIn(project)
            }
        }
        notification.notify(project)

        ApplicationManager.getApplication().executeOnPooledThread(SignInWaitTask(this, timer, notification, e))
    }

    /**
     * Runs on the UI thread after a successful token check; the default does nothing.
     */
    protected open fun doAction(e: AnActionEvent) {

    }

    private class TryAgainAction(confirmationToken: String) : AnAction("Try again") {
        private val myUrl = DataloreViewRequests.getConfirmTokenUrl(confirmationToken)

        override fun actionPerformed(e: AnActionEvent) {
            BrowserUtil.browse(myUrl)
        }
    }

    /**
     * Declared inner so it can reach myAuthService. It stops both timers and then expires the
     * notification, which triggers the whenExpired handler.
     */
    private inner class CancelAction(private val myNotification: Notification, private val myTimer: Timer) :
        AnAction("Cancel") {
        override fun actionPerformed(e: AnActionEvent) {
            myTimer.cancel()
            myTimer.purge()
            myAuthService.timerTask.cancel()

            myNotification.expire()
        }
    }

    /**
     * Counts a successful sign-in and shows a non-sticky info notification; onCancelSignIn and
     * onErrorSignIn follow the same pattern with warning and error types.
     */
    private fun onSuccessSignIn(project: Project) {
        DataloreActionsCounterCollector.countSuccess(LoggedActionWithResult.SIGN_IN)
        val notification = Notification(
            NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId, SUCCESS_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.ok.title"), null,
            DataloreBundle.message("datalore.publishing.sign_in.notification.ok.description"),
            NotificationType.INFORMATION, null
        )
        notification.notify(project)
    }

    private fun onCancelSignIn(project: Project) {
        DataloreActionsCounterCollector.countCancel(LoggedActionWithResult.SIGN_IN)
        val notification = Notification(
            NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId, FAIL_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.cancel.title"), null,
            DataloreBundle.message("datalore.publishing.sign_in.notification.cancel.description"),
            NotificationType.WARNING, null
        )
        notification.notify(project)
    }

    private fun onErrorSignIn(project: Project) {
        DataloreActionsCounterCollector.countError(LoggedActionWithResult.SIGN_IN)
        val notification = Notification(
            NotificationUtil.DATALORE_NOTIFICATION_GROUP.displayId, FAIL_ICON,
            DataloreBundle.message("datalore.publishing.sign_in.notification.error.title"), null,
            DataloreBundle.message("datalore.publishing.sign_in.notification.error.description"),
            NotificationType.ERROR, null
        )
        notification.notify(project)
    }
}
