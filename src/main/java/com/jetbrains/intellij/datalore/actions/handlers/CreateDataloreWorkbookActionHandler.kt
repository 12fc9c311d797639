/*
 * Creates a workbook on the server from the name and sheets set on the handler beforehand, then
 * records it locally. The server response supplies the root and file ids for a new WorkbookInfo,
 * which gets sync state and a commit hash and is then registered with WorkbookService. A missing
 * name, token, response or parsed response yields null.
 */
package com.jetbrains.intellij.datalore.actions.handlers

import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.api.DataloreController
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookResponse
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.services.SyncService
import com.jetbrains.intellij.datalore.services.WorkbookService

class CreateDataloreWorkbookActionHandler(private val myProject: Project) {
    private val myWorkbookService: WorkbookService = WorkbookService.getInstance(myProject)
    private val mySyncService: SyncService = SyncService.getInstance(myProject)

    var name: String? = null
    var notebooks: List<DataloreWorkbookSheet> = listOf()

    fun createWorkbook(): WorkbookInfo? {
        if (name == null) {
            return null
        }

        val accessToken = AuthService.getInstance().token
        if (accessToken != null) {
            // The !! is needed because name is a mutable property, which Kotlin will not
            // smart-cast; the null check above guards it.
            val context = DataloreCreateWorkbookContext.create(myProject, name!!, notebooks)
            val jsonData = DataloreController.callCreateWorkbook(context, accessToken)
            if (jsonData != null) {
                val responseData = DataloreCreateWorkbookResponse.fromString(jsonData)

                if (responseData != null) {
                    val workbookInfo = WorkbookInfo(responseData.rootId, responseData.fileId)
                    workbookInfo.name = name
                    // Sync state is created and its commit hash stored before the workbook is
                    // added to WorkbookService, whose list SyncChangesActionHandler later reads.
                    mySyncService.createSync(workbookInfo)
                    mySyncService.updateCommitHash(workbookInfo)
                    myWorkbookService.addWorkbook(workbookInfo)
                    return workbookInfo
                }
            }
        }

        return null
    }
}
