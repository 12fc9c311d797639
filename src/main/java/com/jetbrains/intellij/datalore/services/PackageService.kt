/*
 * Keeps a persisted set of user-chosen packages and compares it with the packages installed in a
 * Python SDK. The IDE saves and restores PackageState through getState and loadState. It reads the
 * state's modification count to decide whether a save is needed. getPackagesWithSelection turns
 * the installed packages into a sorted set of PackageItems and marks those that are also in the
 * stored set.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponentWithModificationTracker
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.webcore.packaging.InstalledPackage
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.python.packaging.PyPackageManagers
import java.io.IOException
import java.util.TreeSet

@State(name = "DatalorePackageService", storages = [Storage(DATALORE_STORAGE_FILE)])
class PackageService private constructor(private val myProject: Project) : PersistentStateComponentWithModificationTracker<PackageService.PackageState> {

    /**
     * Starts empty until the IDE calls loadState, which replaces the whole object with the
     * restored one.
     */
    private var myState = PackageState()

    override fun getState(): PackageState? = myState

    override fun loadState(state: PackageState) {
        myState = state
    }

    override fun getStateModificationCount(): Long = myState.modificationCount

    fun getInstalledPackages(sdk: Sdk): Collection<InstalledPackage> {
        try {
            val packagingService = PyPackageManagers.getInstance().getManagementService(myProject, sdk)
            return packagingService.installedPackages
        } catch (e: IOException) {
            // A failed query is logged and becomes an empty list, so callers get no packages
            // instead of an exception.
            LOG.error("Could not get installed packages: ${e.message}")
        }
        return emptyList()
    }

    val activePackages: Set<PackageItem>
        get() = myState.packages

    fun setActivePackages(packages: Collection<PackageItem>) {
        // A new TreeSet is stored, so later changes to the caller's collection do not reach the
        // persisted state.
        myState.packages = TreeSet(packages)
    }

    fun getPackagesWithSelection(sdk: Sdk): Set<PackageItem> {
        // New PackageItems are built on every call, so marking them never changes the stored set.
        // For example, if pandas and numpy are installed and pandas is stored, only the pandas
        // item gets isSelected set to true.
        val result = getInstalledPackages(sdk)
                .mapTo(TreeSet()) { PackageItem(it) }
        val selectedPackages = activePackages
        for (item in result) {
            if (selectedPackages.contains(item)) {
                item.isSelected = true
            }
        }
        return result
    }

    class PackageState : BaseState() {
        var packages by treeSet<PackageItem>()
    }

    companion object {
        private val LOG = Logger.getInstance(PackageService::class.java)

        @JvmStatic
        fun getInstance(project: Project): PackageService = ServiceManager.getService(project, PackageService::class.java)
    }
}
