/*
 * Pushes project changes to the Datalore workbooks already created for this project, through
 * SyncChangesActionHandler. The action is enabled only when authorized and at least one created
 * workbook is recorded.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.actions.handlers.SyncChangesActionHandler
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.services.WorkbookService

class SyncChangesAction : AuthorizedAction() {

    companion object {
        private val LOG = Logger.getInstance(SyncChangesAction::class.java)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            // All files are saved first so the sync reads the current editor contents.
            ProjectService.saveAllFiles()
            val handler = SyncChangesActionHandler(project)
            handler.syncWorkbooks()
        }
    }

    /**
     * The authorization check comes first; the workbook list is read only for an authorized user
     * with an open project.
     */
    override fun isEnabled(e: AnActionEvent): Boolean {
        val project = e.project
        if (project != null && super.isEnabled(e)) {
            return WorkbookService.getInstance(project).createdWorkbooks.isNotEmpty()
        }
        return false
    }


}
