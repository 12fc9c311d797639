/*
 * Persists a workbook's ids, name and last synced commit hash, and derives its URL and the syncId
 * naming its sync repository.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.api.DataloreRequests

/**
 * WorkbookInfo storage.
 */
class WorkbookInfo() : BaseState() {
    var rootId: String? by string()
    var fileId: String? by string()
    var name: String? by string()
    var headHash: String? by string()

    val url: String
        get() {
            val root = rootId
            val file = fileId
            return when {
                root == null -> ""
                file == null -> ""
                else -> DataloreRequests.getWorkbookUrl(root, file)
            }
        }

    constructor(rootId: String, fileId: String) : this() {
        this.rootId = rootId
        this.fileId = fileId
    }

    val syncId: String
        get() = "$rootId/$fileId"

    companion object {
        private val LOG = Logger.getInstance(WorkbookInfo::class.java)
    }
}
