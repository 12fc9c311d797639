/*
 * Sends the current contents of a notebook to its existing upload. Like the access-rights action,
 * it passes true, so a locked notebook disables it. It saves all files before the update handler
 * runs.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingUpdateHandler
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.util.UPDATE_ICON

class PublishingUpdateAction : UploadedIPythonAction(
    message("datalore.publishing.action.update.title"),
    message("datalore.publishing.action.update.description"), UPDATE_ICON, true) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = getIPythonFile(e) ?: return

        ProjectService.saveAllFiles()
        PublishingUpdateHandler(project, file).handle()
    }

}
