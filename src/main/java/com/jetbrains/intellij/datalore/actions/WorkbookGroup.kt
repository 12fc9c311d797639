/*
 * Builds a dynamic group holding one OpenWorkbookAction for each workbook that the project's
 * WorkbookService lists as created. The group is enabled only when the authorization check passes
 * and that list is non-empty.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.intellij.datalore.services.WorkbookService

class WorkbookGroup : AuthorizedActionGroup() {
    override fun isEnabled(e: AnActionEvent): Boolean {
        return super.isEnabled(e) && getChildren(e).isNotEmpty()
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        // With no project the group has no children, so isEnabled returns false.
        val project = e?.project ?: return AnAction.EMPTY_ARRAY
        val workbookService = WorkbookService.getInstance(project)
        val workbooks = workbookService.createdWorkbooks
        return workbooks.map { workbookInfo ->
            OpenWorkbookAction(workbookInfo)
        }.toTypedArray()
    }
}
