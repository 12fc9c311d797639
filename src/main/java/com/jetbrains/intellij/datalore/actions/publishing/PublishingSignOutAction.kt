/*
 * Signs the user out of publishing through the sign-out handler; update shows the action only
 * while a publishing sign-in exists.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingSignOutActionHandler
import com.jetbrains.intellij.datalore.services.AuthService

class PublishingSignOutAction : AnAction() {
    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabledAndVisible = myAuthService.isPublishedSignedIn()
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The event's project may be null here, and it is passed to the handler without a check.
        PublishingSignOutActionHandler(e.project).signOut()
    }
}
