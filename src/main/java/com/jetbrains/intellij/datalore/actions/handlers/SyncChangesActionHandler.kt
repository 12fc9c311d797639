/*
 * Pushes local changes of each created workbook to the server and then reports how many succeeded.
 * For each workbook it commits through SyncService, fetches the changes and sends them with the
 * workbook's sync id. The stored commit hash is updated only after that call returns.
 */
package com.jetbrains.intellij.datalore.actions.handlers

import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreController
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.SyncService
import com.jetbrains.intellij.datalore.services.WorkbookService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class SyncChangesActionHandler(private val myProject: Project) {
    private val mySyncService: SyncService = SyncService.getInstance(myProject)

    fun syncWorkbooks() {
        val workbooks = WorkbookService.getInstance(myProject).createdWorkbooks
        var successSyncCount = 0

        val accessToken = AuthService.getInstance().token

        // Without a token nothing is committed or counted, and no summary notification is shown.
        if (accessToken == null) {
            NotificationUtil.fireErrorNotification(myProject, "You are not logged in")
            return
        }

        for (workbook in workbooks) {
            val commitSuccess = mySyncService.commitChanges(workbook)

            if (!commitSuccess) {
                NotificationUtil.fireErrorNotification(myProject, "Error while committing changes for ${workbook.name}")
                continue
            }

            try {
                // Workbooks with null or empty changes are skipped silently and not counted, which
                // lowers the ratio in the success message.
                val changes = mySyncService.getChanges(workbook) ?: continue
                if (changes.isEmpty()) continue

                DataloreController.callSyncWorkbook(
                    DataloreSyncWorkbookContext.create(workbook.syncId, changes),
                    accessToken)

                mySyncService.updateCommitHash(workbook)
                successSyncCount++
            } catch (e: RuntimeException) {
                NotificationUtil.fireErrorNotification(myProject, DataloreBundle.message("datalore.sync_workbook.error_prefix"))
            }
        }

        // Example: three workbooks with two synced show the ok message with 2 and 3. Zero synced,
        // including an empty list, gives the warning.
        when (successSyncCount) {
            0 -> NotificationUtil.fireWarningNotification(
                myProject,
                DataloreBundle.message("datalore.sync_workbook.notification.no_workbooks_synced")
            )
            else -> NotificationUtil.fireOkNotification(
                myProject,
                DataloreBundle.message("datalore.sync_workbook.notification.ok", successSyncCount, workbooks.size)
            )
        }
    }
}
