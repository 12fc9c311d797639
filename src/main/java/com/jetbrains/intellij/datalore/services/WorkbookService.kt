/*
 * Keeps a per-project list of WorkbookInfo entries that the platform saves to
 * DATALORE_STORAGE_FILE. The platform reads getState to save and calls loadState to restore.
 * loadState copies the loaded bean's fields into the one myState object, so createdWorkbooks and
 * addWorkbook keep working on the same instance. getStateModificationCount reports the state's own
 * counter, which the platform compares to decide whether anything needs saving.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.models.WorkbookInfo

@State(name = "DataloreWorkbookService", storages = [Storage(DATALORE_STORAGE_FILE)])
class WorkbookService private constructor(private val myProject: Project) : PersistentStateComponentWithModificationTracker<WorkbookService.WorkbookState> {
    private val myState= WorkbookState()

    class WorkbookState : BaseState() {
        var workbooks by list<WorkbookInfo>()
    }

    override fun getState(): WorkbookState? {
        return myState
    }
    override fun loadState(state: WorkbookState) {
        XmlSerializerUtil.copyBean(state, myState)
    }

    override fun getStateModificationCount(): Long {
        return myState.modificationCount
    }

    val createdWorkbooks: MutableCollection<WorkbookInfo>
        get() = myState.workbooks

    fun addWorkbook(workbookInfo: WorkbookInfo) {
        myState.workbooks.add(workbookInfo)
    }

    companion object {
        private val LOG = Logger.getInstance(WorkbookService::class.java)

        @JvmStatic
        fun getInstance(project: Project): WorkbookService {
            // Returns the project-level service registered for this class; the private constructor
            // leaves the service container as the only way to obtain an instance.
            return ServiceManager.getService(project, WorkbookService::class.java)
        }
    }
}
