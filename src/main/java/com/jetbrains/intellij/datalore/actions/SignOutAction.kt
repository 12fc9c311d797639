/*
 * Signs the user out of Datalore through the shared AuthService. The action is shown and enabled
 * only while a login is active.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class SignOutAction : AnAction() {

    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        val presentation = e.presentation
        presentation.isEnabledAndVisible = myAuthService.isLoggedIn
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        // Logout and its confirmation happen only when the event carries a project, which the
        // notification is tied to.
        if (project != null) {
            myAuthService.logOut()
            NotificationUtil.fireOkNotification(project, DataloreBundle.message("datalore.sign_out.action.notification.ok"))
        }
    }

}
