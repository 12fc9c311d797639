/*
 * Lets the user pick which packages of the project SDK are active, using the PackageList dialog,
 * and stores the choice in the project's PackageService. Unlike workbook creation, this action
 * needs no authorization.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.intellij.datalore.forms.PackageList
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService

class SelectPackagesAction : AnAction() {

    companion object {
        private val LOG = Logger.getInstance(SelectPackagesAction::class.java)
    }

    /**
     * The action does nothing without an open project or a configured project SDK.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project
        if (project != null) {
            val projectSdk = ProjectService.getInstance(project).projectSdk
            if (projectSdk != null) {
                showPackages(project, projectSdk)
            }
        }
    }

    private fun showPackages(project: Project, sdk: Sdk) {
        val packageSelector = PackageList(project, sdk)
        packageSelector.show()
        // The stored selection changes only when the dialog is confirmed; cancelling keeps the
        // previous packages.
        if (packageSelector.isOK) {
            val packages = packageSelector.selectedPackages
            PackageService.getInstance(project).setActivePackages(packages)
        }
    }

}
