/*
 * Runs workbook sync operations by building a fresh SyncEntity from the project and WorkbookInfo
 * on every call and handing the work to it. When no entity can be created, the boolean operations
 * return false and getChanges returns null.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.models.SyncEntity
import com.jetbrains.intellij.datalore.models.WorkbookInfo

class SyncService private constructor(private val myProject: Project) {

    fun createSync(info: WorkbookInfo): Boolean {
        val entity = getEntity(info)
        return entity?.applyAllFiles() ?: false
    }

    fun getChanges(info: WorkbookInfo): String? {
        val entity = getEntity(info)
        return entity?.getDiff()
    }

    fun commitChanges(info: WorkbookInfo): Boolean {
        val entity = getEntity(info)
        return entity?.applyChanges() ?: false
    }

    fun updateCommitHash(info: WorkbookInfo) {
        val entity = getEntity(info)
        // When no entity is created, the workbook's headHash is overwritten with null instead of
        // being left unchanged.
        info.headHash = entity?.headHash
    }

    private fun getEntity(info: WorkbookInfo): SyncEntity? =
            SyncEntity.createEntity(myProject, info)

    companion object {
        private val LOG = Logger.getInstance(SyncService::class.java)

        fun getInstance(project: Project): SyncService = ServiceManager.getService(project, SyncService::class.java)
    }

}
