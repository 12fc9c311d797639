/*
 * Parses a workbook-creation reply of the form root/file into its two ids, logging an error and
 * returning null for any other shape.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.diagnostic.Logger

class DataloreCreateWorkbookResponse(val rootId: String, val fileId: String) {
  companion object {
    private val LOG: Logger = Logger.getInstance(DataloreCreateWorkbookResponse::class.java)

    fun fromString(response: String): DataloreCreateWorkbookResponse? {
      val fields: List<String> = response.split("/")
      // Exactly one slash is needed: "r1/f9" gives root r1 and file f9, while "r1" or "a/b/c" give
      // null; "/f9" passes with an empty root id.
      if (fields.size != 2) {
        LOG.error("Error on parsing DataloreCreateWorkbookResponse. Response: " + response)
        return null
      }
      return DataloreCreateWorkbookResponse(
        fields[0], fields[1])
    }
  }
}
