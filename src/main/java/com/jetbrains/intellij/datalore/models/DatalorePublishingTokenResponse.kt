/*
 * Models a publishing token decoded from a JSON response; only value and creationDate must appear,
 * and the token counts as validated once an owner is set.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration

@Serializable
data class DatalorePublishingTokenResponse(
    val value: String,
    val confirmationToken: String? = null,
    val ownerId: String? = null,
    val creationDate: Long,
    val confirmationDate: Long? = null
) {
    companion object {
        /**
         * Non-strict mode lets unknown JSON keys pass instead of failing the parse.
         */
        fun fromString(response: String): DatalorePublishingTokenResponse =
            Json(JsonConfiguration.Stable.copy(strictMode = false)).parse(DatalorePublishingTokenResponse.serializer(), response)
    }

    /**
     * A token with only confirmationToken still reports false.
     */
    fun isValidated(): Boolean = ownerId != null
}
