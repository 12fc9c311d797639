/*
 * Signs the user in to Datalore. The menu text shows the signed-in email, and the action is
 * disabled while signed in. When the user runs it, SignInForm collects an email, AuthService.logIn
 * runs on a pooled thread, and the result is reported by notification.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.forms.SignInForm
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class SignInAction : AnAction() {

    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        val email: String? = myAuthService.email
        val presentation = e.presentation
        // The item counts as signed in only when there is both a login and a known email.
        // Otherwise it offers sign-in again, even if isLoggedIn is true.
        if (myAuthService.isLoggedIn && email != null) {
            presentation.text = DataloreBundle.message("datalore.sign_in.action.name.signed_in", email)
            presentation.isEnabled = false
            presentation.isVisible = true
        } else {
            presentation.text = DataloreBundle.message("datalore.sign_in.action.name.sign_in")
            presentation.isEnabled = true
            presentation.isVisible = true
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            // A null email means the form gave no address, so no login is tried.
            val email = SignInForm.signInForm(project)
            if (email != null) {
                // logIn runs on a pooled thread so the UI thread stays responsive; its boolean
                // result picks the success or the error notification.
                ApplicationManager.getApplication().executeOnPooledThread {
                    val loggedIn = myAuthService.logIn(email)
                    if (loggedIn) {
                        NotificationUtil.fireOkNotification(project, DataloreBundle.message("datalore.sign_in.notification.ok", email))
                    } else {
                        NotificationUtil.fireErrorNotification(project, DataloreBundle.message("datalore.sign_in.notification.error"))
                    }
                }
            }
        }
    }
}
