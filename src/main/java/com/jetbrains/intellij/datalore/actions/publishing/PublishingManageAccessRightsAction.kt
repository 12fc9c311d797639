/*
 * Opens the access-rights handler for an uploaded notebook. Passing true to the base class
 * disables the action while the publishing service marks the notebook as locked.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.actions.publishing.handlers.PublishingManageAccessRightsHandler

class PublishingManageAccessRightsAction : UploadedIPythonAction(
    message("datalore.publishing.action.manage_access_rights.title"),
    message("datalore.publishing.action.manage_access_rights.description"),
    AllIcons.Actions.Show, true
) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A selection that is not an IPython file gives null here, so the action does nothing.
        val file = getIPythonFile(e) ?: return

        PublishingManageAccessRightsHandler(project, file).handle()
    }

}
