package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Paths

/**
 * Directories, the sync repositories and whatever lies in a folder the IDE ignores are left out
 * of the exported files.
 */
fun isIgnoredFile(project: Project, file: VirtualFile): Boolean {
    if (file.isDirectory) {
        return true
    }
    if (Paths.get(file.path).toAbsolutePath().startsWith(ProjectService.getInstance(project).workbookDirectoryPath)) {
        return true
    }
    val fileTypeManager = FileTypeManager.getInstance()
    var current: VirtualFile? = file
    while (current != null && current != project.baseDir) {
        if (fileTypeManager.isFileIgnored(current)) {
            return true
        }
        current = current.parent
    }
    return false
}
