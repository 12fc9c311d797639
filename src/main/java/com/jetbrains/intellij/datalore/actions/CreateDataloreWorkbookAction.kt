/*
 * Exports the current project as a new Datalore workbook. The action first saves all files, then
 * asks the user for a name, for a package list on the first export only, and for a notebook if the
 * project has any. The answers are stored on a CreateDataloreWorkbookActionHandler, which creates
 * the workbook on a pooled thread. Success or failure is then reported by notification. Cancelling
 * any dialog stops the export with no message.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.actions.handlers.CreateDataloreWorkbookActionHandler
import com.jetbrains.intellij.datalore.forms.IPythonNotebookSelector
import com.jetbrains.intellij.datalore.forms.PackageList
import com.jetbrains.intellij.datalore.forms.WorkbookNameDialog
import com.jetbrains.intellij.datalore.models.PackageItem
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.IPythonService
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService
import com.jetbrains.intellij.datalore.util.NotificationUtil

class CreateDataloreWorkbookAction : AuthorizedAction() {

    companion object {
        private val LOG = Logger.getInstance(CreateDataloreWorkbookAction::class.java)
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            exportProject(project)
        }
    }

    /**
     * Nothing happens when the project has no SDK; package selection needs the SDK.
     */
    private fun exportProject(project: Project) {
        val projectService = ProjectService.getInstance(project)
        val sdk = projectService.projectSdk
        if (sdk != null) {
            // Saving first means that the file list checked below and the exported contents match
            // the editor state.
            ProjectService.saveAllFiles()
            if (projectService.projectFiles.isEmpty()) {
                // Notifying that there are no files in the project and thus nothing to export
                NotificationUtil.fireTextPopup(project, DataloreBundle.message("datalore.create_workbook.not_available.title"),
                    DataloreBundle.message("datalore.create_workbook.not_available.text")).showCenteredInCurrentWindow(project)
                return
            }
            val handler = CreateDataloreWorkbookActionHandler(project)
            // Asking for name
            val name = nameDialog(project)
            // A cancelled name dialog gives null, so the export is dropped here without further
            // dialogs.
            if (name != null) {
                handler.name = name
                val packageService = PackageService.getInstance(project)
                // Packages are asked for only while none are stored; after the first export the
                // saved selection is reused and this dialog is skipped.
                if (packageService.activePackages.isEmpty()) {
                    // First exporting - waiting for package list selection
                    val packages = packageDialog(project, sdk) ?: return
                    packageService.setActivePackages(packages)
                }
                val ipynbFiles = projectService.iPythonNotebookFiles
                if (ipynbFiles.isNotEmpty()) {
                    // A cancelled notebook dialog aborts the whole export, while an empty list
                    // from notebookDialog lets it go on without sheets.
                    val notebooks = notebookDialog(project, ipynbFiles) ?: return
                    handler.notebooks = notebooks
                }
                // Workbook creation runs off the UI thread, so the notification is sent from the
                // pooled thread once it finishes.
                ApplicationManager.getApplication().executeOnPooledThread {
                    // A non-null result is the created workbook; its url goes into the success
                    // message, and the labelled return skips the failure notification below.
                    handler.createWorkbook()?.let {
                        NotificationUtil.fireOkNotification(project, DataloreBundle.message("datalore.create_workbook.notification.ok", it.url))
                        return@executeOnPooledThread
                    }
                    fail(project)
                }
            }
        }
    }

    private fun fail(project: Project) {
        NotificationUtil.fireErrorNotification(project, DataloreBundle.message("datalore.create_workbook.notification.fail"))
    }

    private fun nameDialog(project: Project): String? {
        val dialog = WorkbookNameDialog(project)
        dialog.show()
        return if (dialog.isOK) dialog.getName() else null
    }

    private fun packageDialog(project: Project, sdk: Sdk): List<PackageItem>? {
        val packageSelector = PackageList(project, sdk, DataloreBundle.message("datalore.packages_select.save.during_creation"))
        packageSelector.show()
        if (packageSelector.isOK) {
            return packageSelector.selectedPackages
        }
        return null
    }

    /**
     * Returns null when the user cancels, and otherwise a list holding at most the single sheet
     * generated from the chosen notebook.
     */
    private fun notebookDialog(project: Project, notebooks: Collection<VirtualFile>): List<DataloreWorkbookSheet>? {
        val notebookSelector = IPythonNotebookSelector(project, notebooks)
        notebookSelector.show()
        if (notebookSelector.isOK) {
            val selectedNotebook = notebookSelector.selectedNotebook
            val sheet = IPythonService.getInstance().generateSheet(selectedNotebook)
            if (sheet != null) {
                return listOf(sheet)
            }
            return listOf() // No sheet generated; an empty list still lets the creation continue
        }
        return null
    }


}
