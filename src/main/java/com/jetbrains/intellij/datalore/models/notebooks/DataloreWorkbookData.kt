/*
 * Holds a whole workbook as one kotlinx-serializable value: its sheets, string-to-string
 * attachments and Python package descriptions.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import com.jetbrains.intellij.datalore.models.DatalorePyPackageInfo
import kotlinx.serialization.Serializable

@Serializable
data class DataloreWorkbookData(
  val sheets: Collection<DataloreWorkbookSheet>,
  val attachments: Map<String, String>,
  val packages: Collection<DatalorePyPackageInfo>
)
