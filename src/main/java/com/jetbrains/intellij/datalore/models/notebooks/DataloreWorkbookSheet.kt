/*
 * One named workbook sheet and its blocks, serializable with kotlinx.serialization.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable

@Serializable
data class DataloreWorkbookSheet(
  val name: String,
  val blocks: Collection<DataloreWorkbookBlock>
)
