/*
 * Opens the published link of an uploaded notebook in the browser, using the link kept in the
 * project's publishing state.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.DataloreBundle.message
import com.jetbrains.intellij.datalore.services.PublishingService

class PublishingOpenLinkAction : UploadedIPythonAction(
    message("datalore.publishing.action.open_link.title"),
    message("datalore.publishing.action.open_link.description"), AllIcons.Actions.MoveTo2) {

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val file = getIPythonFile(e) ?: return

        // If the service has no state for this file, the action returns without opening anything.
        val state = PublishingService.getInstance(project).getNotebookState(file) ?: return
        BrowserUtil.browse(state.link)
    }

}
