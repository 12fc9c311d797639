/*
 * Parses notebook JSON text into a list of cells; the companion's fromJson builds a lenient parser
 * and decodes with the generated serializer.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable
import kotlinx.serialization.UnstableDefault
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

@Serializable
data class IPythonNotebook(val cells: List<IPythonNotebookCell>) {
    companion object {
        @UseExperimental(UnstableDefault::class)
        fun fromJson(json: String): IPythonNotebook {
            // Non-strict, so notebook keys not modeled here are skipped
            val jsonParser = Json(JsonConfiguration.Stable.copy(strictMode = false))
            // Decoding fails with an exception on malformed JSON or a cell lacking either mapped
            // key, since neither field has a default.
            return jsonParser.parse(serializer(), json)
        }
    }
}
