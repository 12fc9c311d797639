/*
 * Wraps the notebook metadata returned when a workbook is published, decoded from a JSON response
 * string.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

@Serializable
data class DatalorePublishingWorkbookResponse(val notebookMeta: DatalorePublishingNotebookMeta) {
    companion object {
        /**
         * Unknown keys are ignored, but a missing notebookMeta still fails.
         */
        fun fromString(response: String): DatalorePublishingWorkbookResponse =
            Json(JsonConfiguration.Stable.copy(strictMode = false)).parse(DatalorePublishingWorkbookResponse.serializer(), response)
    }
}
