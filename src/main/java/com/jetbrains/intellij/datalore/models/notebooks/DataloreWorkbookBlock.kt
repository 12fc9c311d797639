/*
 * One workbook cell, whose type is written as a Datalore tag, plus its text.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable

@Serializable
data class DataloreWorkbookBlock(
    @Serializable(DataloreCellTypeSerializer::class) val type: CellType,
    val text: String
)
