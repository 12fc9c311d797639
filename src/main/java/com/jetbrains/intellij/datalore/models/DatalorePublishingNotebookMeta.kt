/*
 * Decodes a published notebook's id, owner and public flag from a JSON response, and builds its
 * view URL from the notebook id each time the link is read.
 */
package com.jetbrains.intellij.datalore.models

import com.jetbrains.intellij.datalore.api.DataloreViewRequests
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

@Serializable
data class DatalorePublishingNotebookMeta(
  val notebookId: String,
  val owner: String,
  val `public`: Boolean
) {
  /**
   * Has no backing field, so it is never serialized and always reflects the current notebookId.
   */
  val link: String
    get() {
      return DataloreViewRequests.getPublishedNotebookUrl(notebookId)
    }

  companion object {
    fun fromString(response: String) : DatalorePublishingNotebookMeta {
      // Non-strict parsing so unknown keys in the response are tolerated
      return Json(JsonConfiguration.Stable.copy(strictMode = false))
        .parse(DatalorePublishingNotebookMeta.serializer(), response)
    }
  }
}
