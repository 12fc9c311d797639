/*
 * Holds a workbook sync patch with root and file ids taken from a slash-separated sync id.
 */
package com.jetbrains.intellij.datalore.models

data class DataloreSyncWorkbookContext(val rootId: String, val fileId: String, val patch: String) {
  companion object {
    fun create(syncId: String, patch: String): DataloreSyncWorkbookContext {
      // For "a/b/c", rootId is "a" and fileId "b", and later segments are dropped; for "a", fileId
      // is "" because getOrNull(1) returns null.
      val rootId = getRootId(syncId)
      val fileId = getFileId(syncId)
      return DataloreSyncWorkbookContext(rootId, fileId, patch)
    }

    private fun getRootId(syncId: String): String {
      val ids = syncId.split("/")
      return ids.getOrNull(0) ?: ""
    }

    private fun getFileId(syncId: String): String {
      val ids = syncId.split("/")
      return ids.getOrNull(1) ?: ""
    }
  }
}
