/*
 * Groups the follow-up commands for a notebook that is already uploaded into one context submenu.
 * update uses the reverse of the upload action's test, so the group appears only for IPython
 * notebooks the publishing service reports as uploaded. getChildren builds new child actions on
 * every call and adds a sign-in entry in front when the user is not signed in.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.COMMON_ICON
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython

class PublishingContextMenuAction : ActionGroup(message("datalore.publishing.action.context.title"),
    message("datalore.publishing.action.context.description"), COMMON_ICON) {
    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return

        val publishingService = PublishingService.getInstance(project)
        // When signed in, the group appears only for the user's own uploads; when signed out, it
        // appears for an upload by anyone.
        val shouldShow = if (myAuthService.isPublishedSignedIn()) publishingService.isUploadedForOwner(notebook)
        else publishingService.isUploadedBySomeone(notebook)

        e.presentation.isEnabledAndVisible = isIPython(notebook) && shouldShow
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val uploadedActions = arrayOf<AnAction>(
            PublishingUpdateAction(),
            PublishingOpenLinkAction(),
            PublishingCopyLinkAction(),
            PublishingManageAccessRightsAction()
        )
        // When signed out, this returns six entries: the sign-in action, a separator, and then the
        // four uploaded actions spread in by the spread operator.
        return if (myAuthService.isPublishedSignedIn()) uploadedActions
        else arrayOf(
            object : AuthorizedPublishingAction(
                message("datalore.publishing.action.sign_in.title"),
                message("datalore.publishing.action.sign_in.description"),
                COMMON_ICON
            ) {
                // the base action performs the sign-in
                override fun doAction(e: AnActionEvent) {}
            },
            Separator(),
            *uploadedActions
        )
    }

}
