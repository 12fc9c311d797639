/*
 * Holds one notebook cell decoded from JSON, exposing converted views of its private raw fields.
 */
package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IPythonNotebookCell(@SerialName("cell_type") private val myCellType: String,
                               @SerialName("source") private val mySource: List<String>) {
    val cellType: CellType
        get() = CellType.fromIPython(myCellType)

    /**
     * Joined with no separator, so ["a\n", "b"] gives "a\nb".
     */
    val source: String
        get() = mySource.joinToString("")
}
