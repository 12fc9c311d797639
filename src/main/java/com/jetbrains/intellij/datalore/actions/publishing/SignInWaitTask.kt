package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.intellij.datalore.services.AuthService
import org.apache.http.impl.client.HttpClients
import java.util.Timer
import java.util.TimerTask

private const val POLL_DELAY: Long = 0
private const val POLL_PERIOD: Long = 1000

/**
 * Polls the token status on the timer until the sign-in is confirmed, then expires the waiting
 * notification and performs the action that the user asked for again, now signed in.
 */
class SignInWaitTask(private val myAction: AuthorizedPublishingAction,
                     private val myTimer: Timer,
                     private val myNotification: Notification,
                     private val myEvent: AnActionEvent) : Runnable {

    private val myAuthService = AuthService.getInstance()

    override fun run() {
        val client = HttpClients.createDefault()
        val task = object : TimerTask() {
            override fun run() {
                if (myAuthService.validatePublishingToken(client)?.isValidated() == true) {
                    cancel()
                    ApplicationManager.getApplication().invokeLater {
                        myNotification.expire()
                        myAction.actionPerformed(myEvent)
                    }
                }
            }

            override fun cancel(): Boolean {
                client.close()
                return super.cancel()
            }
        }
        myAuthService.timerTask = task
        try {
            myTimer.schedule(task, POLL_DELAY, POLL_PERIOD)
        } catch (e: IllegalStateException) {
            // The wait was cancelled before it started.
            task.cancel()
        }
    }
}
