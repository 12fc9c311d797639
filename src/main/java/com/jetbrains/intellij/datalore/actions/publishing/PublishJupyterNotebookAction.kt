/*
 * Shows the upload command only for notebooks that do not yet count as uploaded, and runs it by
 * saving all files and then passing the notebook to the upload handler. update decides visibility
 * from the sign-in state and the publishing service.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingUploadHandler
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.UPLOAD_ICON
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython

class PublishJupyterNotebookAction : AuthorizedPublishingAction(
    message("datalore.publishing.action.upload.title"),
    message("datalore.publishing.action.upload.description"), UPLOAD_ICON) {

    private val myAuthService = AuthService.getInstance()

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return

        val publishingService = PublishingService.getInstance(project)
        // When signed in, only the user's own upload hides the action; when signed out, any upload
        // does. For example, if the user is signed out and another user has uploaded the notebook,
        // isUploadedBySomeone is true, so shouldShow is false.
        val shouldShow = if (myAuthService.isPublishedSignedIn()) !publishingService.isUploadedForOwner(notebook)
        else !publishingService.isUploadedBySomeone(notebook)

        e.presentation.isEnabledAndVisible = isIPython(notebook) && shouldShow
        // This reads the value set on the line above, so a hidden action stays disabled, and a
        // visible but locked notebook shows the action greyed out.
        e.presentation.isEnabled = e.presentation.isEnabled && !publishingService.isLocked(notebook)
    }

    override fun doAction(e: AnActionEvent) {
        val project = e.project ?: return
        val notebook = getVirtualFile(e) ?: return

        ProjectService.saveAllFiles()
        PublishingUploadHandler(project, notebook).handle()
    }
}
