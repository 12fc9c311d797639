/*
 * Maps notebook cell kinds from IPython type names or Datalore tags, returning UNKNOWN for
 * anything unrecognised.
 */
package com.jetbrains.intellij.datalore.models.notebooks

enum class CellType(val dataloreTag: String) {
    MARKDOWN("MD"),
    CODE("CODE"),
    UNKNOWN("");

    companion object {
        fun fromIPython(type: String): CellType {
            return when (type) {
                "code" -> CODE
                "markdown" -> MARKDOWN
                else -> UNKNOWN
            }
        }

        fun fromDatalore(type: String): CellType {
            // Exact, case-sensitive tag match in declaration order.
            return values().firstOrNull { it.dataloreTag == type } ?: UNKNOWN
        }
    }
}
