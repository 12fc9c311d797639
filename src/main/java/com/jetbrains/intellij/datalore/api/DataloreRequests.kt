/*
 * Builds Apache HttpClient request objects for the Datalore service: a POST asking for a token for
 * an email, and token-carrying requests that create or patch workbooks. The URL properties are
 * getters, so each access rebuilds the URL from the current endpoint configuration.
 * AuthorizedRequest keeps one token and appends it to every URL it builds.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.apache.http.client.methods.HttpPatch
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.utils.URIBuilder
import java.net.URI

object DataloreRequests : AbstractRequests() {
    private const val CREATE_WORKBOOK_API_PATH = "/create_workbook"
    private const val SYNC_WORKBOOK_API_PATH = "/pycharm"
    private const val GET_WORKBOOK_API_PATH = "/workbook"
    private const val TOKEN_API_PATH = "/auth_token"

    private const val CREATE_WORKBOOK_MIME_PART_NAME = "workbook"

    private val createWorkbookUrl: URI get() = URI(buildBaseUrl() + CREATE_WORKBOOK_API_PATH)

    private val syncWorkbookUrl: URI get() = URI(buildBaseUrl() + SYNC_WORKBOOK_API_PATH)

    private val workbookBaseUrl: URI get() = URI(buildBaseUrl() + GET_WORKBOOK_API_PATH)

    private val tokenUrl: URI get() = URI(buildBaseUrl() + TOKEN_API_PATH)

    private fun buildBaseUrl() = buildUrl(DataloreEndpointConfig.instance.dataloreEndpoint)

    /**
     * Plain string concatenation with no token and no escaping: rootId "r1" and fileId "f2" give
     * "<base>/workbook/r1/f2".
     */
    fun getWorkbookUrl(rootId: String, fileId: String) = "$workbookBaseUrl/$rootId/$fileId"

    fun tokenRequest(email: String): HttpPost {
        val postRequest = HttpPost(tokenUrl)
        postRequest.entity = getJsonEntity(Json(JsonConfiguration.Stable).stringify(TokenRequest.serializer(), TokenRequest(email)))
        return postRequest
    }

    class AuthorizedRequest(private val token: String) {

        fun createWorkbookRequest(context: DataloreCreateWorkbookContext): HttpPost {
            val postRequest = HttpPost(addTokenToURI(createWorkbookUrl))
            postRequest.entity = getBinaryMultipartEntity(
                    CREATE_WORKBOOK_MIME_PART_NAME,
                    context.generateJson(),
                    context.name
            )
            return postRequest
        }

        fun syncWorkbookRequest(context: DataloreSyncWorkbookContext): HttpPatch {
            // The sync parameters are added before the token, so the query reads rootId, then
            // fileId, then token.
            val patchRequest = HttpPatch(addTokenToURI(getSyncUrlWithParameters(context)))
            // Kotlin's toByteArray() encodes the patch text as UTF-8.
            patchRequest.entity = getBinaryEntity(context.patch.toByteArray())
            return patchRequest
        }

        private fun getSyncUrlWithParameters(context: DataloreSyncWorkbookContext): URI =
            URIBuilder(syncWorkbookUrl)
                .addParameter("rootId", context.rootId)
                .addParameter("fileId", context.fileId)
                .build()

        /**
         * URIBuilder keeps any query already on the URI and appends the token, escaping it as a
         * query value.
         */
        private fun addTokenToURI(uri: URI): URI = URIBuilder(uri).addParameter("token", token).build()
    }

    /**
     * Used only to serialize the token request body.
     */
    @Serializable
    private data class TokenRequest(val email: String)
}
