/*
 * Base class for actions on a notebook the current user has already uploaded. update enables the
 * action only in that case. getIPythonFile lets subclasses fetch the same file again in
 * actionPerformed and returns null for files that are not IPython.
 */
package com.jetbrains.intellij.datalore.actions.publishing

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.services.PublishingService
import com.jetbrains.intellij.datalore.util.getVirtualFile
import com.jetbrains.intellij.datalore.util.isIPython
import javax.swing.Icon

abstract class UploadedIPythonAction(
    name: String,
    description: String? = null,
    icon: Icon? = null,
    private val myRequiresHttp: Boolean = false
) : AnAction(name, description, icon) {

    override fun update(e: AnActionEvent) {
        super.update(e)

        val project = e.project
        val file = getVirtualFile(e)
        val presentation = e.presentation
        // Only the enabled state changes here and visibility is left alone, so an action that does
        // not qualify shows greyed out.
        presentation.isEnabled = project != null
                && file != null
                && isIPython(file)
                && PublishingService.getInstance(project).isUploadedForOwner(file)
                && (!myRequiresHttp || !PublishingService.getInstance(project).isLocked(file))
    }

    protected fun getIPythonFile(e: AnActionEvent): VirtualFile? {
        val file = getVirtualFile(e)
        return if (file != null && isIPython(file)) file else null
    }

}
