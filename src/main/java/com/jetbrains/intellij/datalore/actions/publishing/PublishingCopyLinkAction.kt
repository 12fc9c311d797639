/*
 * Copies the published link of an uploaded notebook to the clipboard and confirms with a
 * notification. The base class enables it only for notebooks uploaded for the owner.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.copyToClipboard

class PublishingCopyLinkAction : UploadedIPythonAction(
    message("datalore.publishing.action.copy_link.title"),
    message("datalore.publishing.action.copy_link.description"), AllIcons.Actions.Copy) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = getIPythonFile(e) ?: return

        // If there is no stored state for the file, the action ends silently, with nothing copied
        // and no notification.
        val state = PublishingService.getInstance(project).getNotebookState(file) ?: return
        copyToClipboard(state.link)
        NotificationUtil.fireOkNotification(
            project,
            message("datalore.publishing.common_dialog.notification.copied")
        )
    }

}
