/*
 * Reads a notebook file's content, parses it as IPython JSON and maps each cell to a workbook
 * block of the same type and source.
 */
package com.jetbrains.intellij.datalore.services

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookBlock
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.models.notebooks.IPythonNotebook
import kotlinx.serialization.SerializationException

/**
 * Turns IPython notebooks into workbook sheets.
 */
class IPythonService private constructor() {

    /**
     * One block a cell, named after the notebook; null when there is no file or it is not a
     * notebook.
     */
    fun generateSheet(notebook: VirtualFile?): DataloreWorkbookSheet? {
        // A null file or no readable content ends here with null.
        val content = notebook?.let { ProjectService.getFileContent(it) } ?: return null
        val parsed = try {
            IPythonNotebook.fromJson(content)
        } catch (e: SerializationException) {
            // A file that is not valid notebook JSON is logged and yields null instead of
            // throwing.
            LOG.warn("Could not read notebook ${notebook.name}: ${e.message}")
            return null
        }
        // Example: analysis.ipynb with a markdown and a code cell gives sheet analysis with those
        // two blocks in order.
        return DataloreWorkbookSheet(notebook.nameWithoutExtension, parsed.cells.map { DataloreWorkbookBlock(it.cellType, it.source) })
    }

    /**
     * Fallback sheet named Sheet with no blocks.
     */
    fun generateDefaultSheet(): DataloreWorkbookSheet = DataloreWorkbookSheet(DEFAULT_SHEET_NAME, listOf())

    companion object {
        private val LOG = Logger.getInstance(IPythonService::class.java)

        private const val DEFAULT_SHEET_NAME = "Sheet"

        @JvmStatic
        fun getInstance(): IPythonService = ServiceManager.getService(IPythonService::class.java)
    }
}
