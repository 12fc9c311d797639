/*
 * Top-level Datalore workbook model, a version plus its data, serialized to JSON.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

@Serializable
data class DataloreWorkbook(val version: String, val data: DataloreWorkbookData) {
    /**
     * Creates a fresh stable-configured Json on each call.
     */
    fun toJson(): String = Json(JsonConfiguration.Stable).stringify(serializer(), this)
}
