/*
 * Resolves the file behind an action event's data context, swapping a BackedVirtualFile for its
 * originFile, and tests whether a file has the ipynb extension. The JvmName wrappers expose both
 * as plain static calls.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.notebook.editor.BackedVirtualFile
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.vfs.VirtualFile

internal fun AnActionEvent.getVirtualFile(): VirtualFile? = dataContext.getVirtualFile()?.let {
    if (it is BackedVirtualFile) {
        it.originFile
    } else {
        it
    }
}

internal fun DataContext.getVirtualFile(): VirtualFile? = CommonDataKeys.VIRTUAL_FILE.getData(this)

/**
 * A null file or one with no extension gives false, and the match is case-sensitive.
 */
internal fun VirtualFile?.isIPython(): Boolean = this?.extension?.equals("ipynb") ?: false

/**
 * The top-level function and the extension would both compile to getVirtualFile(AnActionEvent),
 * and this name keeps them apart.
 */
@JvmName("getEventVirtualFile")
internal fun getVirtualFile(e: AnActionEvent): VirtualFile? = e.getVirtualFile()

@JvmName("isIPythonFile")
internal fun isIPython(file: VirtualFile?): Boolean = file.isIPython()
