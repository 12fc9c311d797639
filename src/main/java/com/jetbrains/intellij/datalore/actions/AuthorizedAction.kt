/*
 * Base for plugin actions that stay visible at all times but are enabled only while isAuthorized
 * accepts the shared AuthService instance; subclasses can narrow this by overriding isEnabled.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.AuthService

abstract class AuthorizedAction : AnAction() {

    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabled = isEnabled(e)
        e.presentation.isVisible = true
    }

    /**
     * Default enablement check; subclasses that override it should call super so the authorization
     * check still applies.
     */
    internal open fun isEnabled(e: AnActionEvent): Boolean {
        return isAuthorized(myAuthService)
    }

}
