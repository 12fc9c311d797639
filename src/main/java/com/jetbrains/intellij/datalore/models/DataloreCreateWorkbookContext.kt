/*
 * Gathers what a new workbook needs and turns it into JSON bytes. The create factory collects a
 * copy of the project's file map plus a generated meta entry, the active packages that have both a
 * name and a version, and the given sheets, or one default sheet when none are given. generateJson
 * then wraps these in a versioned workbook and serializes it.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbook
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookData
import com.jetbrains.intellij.datalore.models.notebooks.DataloreWorkbookSheet
import com.jetbrains.intellij.datalore.services.IPythonService
import com.jetbrains.intellij.datalore.services.PackageService
import com.jetbrains.intellij.datalore.services.ProjectService

/**
 * Instances come only from create, so the attachments always hold the meta entry and the sheet
 * collection is never empty.
 */
class DataloreCreateWorkbookContext private constructor(val name: String,
                                                        private val myAttachments: Map<String, String>,
                                                        private val myPackages: List<DatalorePyPackageInfo>,
                                                        private val mySheets: Collection<DataloreWorkbookSheet>) {
  /**
   * Builds a fresh workbook from the stored parts on each call, and encodes the JSON text with
   * toByteArray's default charset, UTF-8.
   */
  fun generateJson(): ByteArray {
    val data: DataloreWorkbookData = DataloreWorkbookData(mySheets, myAttachments, myPackages)
    val workbook: DataloreWorkbook = DataloreWorkbook(DATALORE_WORKBOOK_VERSION, data)
    return workbook.toJson().toByteArray()
  }

  companion object {
    private const val META_FILE_NAME: String = ".datalore_meta"

    private val LOG = Logger.getInstance(DataloreCreateWorkbookContext::class.java)

    private const val DATALORE_WORKBOOK_VERSION: String = "1.0"

    fun create(project: Project, workbookName: String,
               sheets: Collection<DataloreWorkbookSheet>): DataloreCreateWorkbookContext {
      val projectService: ProjectService = ProjectService.getInstance(project)
      // toMutableMap makes a new map, so adding the meta entry below leaves the service's own map
      // unchanged.
      val files: MutableMap<String, String> = projectService.base64Map.toMutableMap()
      // Set after the copy, so it replaces any existing entry under the same key.
      files[META_FILE_NAME] = projectService.createProjectMeta()

      // Packages without a name or version are skipped
      val packages: List<DatalorePyPackageInfo> =
        PackageService.getInstance(project).activePackages
          .mapNotNull { p -> if (p.name != null && p.version != null) DatalorePyPackageInfo(p) else null }

      return DataloreCreateWorkbookContext(
        dataloreWorkbookName(workbookName),
        files,
        packages,
        if (sheets.isEmpty()) listOf<DataloreWorkbookSheet>(
          IPythonService.getInstance().generateDefaultSheet())
        else sheets)
    }

    /**
     * Appends the suffix every time: "report" becomes "report.datalore", and "a.datalore" becomes
     * "a.datalore.datalore".
     */
    private fun dataloreWorkbookName(name: String): String {
      return "$name.datalore"
    }
  }
}
