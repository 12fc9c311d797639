/*
 * Builds Apache HttpClient requests and URLs for a Datalore publishing service but never executes
 * them. Each URL is rebuilt from the configured publishing endpoint every time it is read, so a
 * changed endpoint applies to the next call. Callers first get a token. That token then goes as a
 * "token" query parameter on the status, upload, update, metadata, privacy and revocation
 * requests. Notebook content is sent as a binary multipart part named "file", and privacy changes
 * are sent as a JSON body.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpointConfig
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import org.apache.http.client.methods.HttpDelete
import org.apache.http.client.methods.HttpGet
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.methods.HttpPut
import org.apache.http.client.utils.URIBuilder
import java.net.URI

object DataloreViewRequests : AbstractRequests() {

    private const val TOKEN_PATH = "/api/token"
    private const val CONFIRM_TOKEN_PATH = "/confirm_token"
    private const val NOTEBOOKS_API_PATH = "/api/notebooks"
    private const val PUBLISHING_MIME_PART_NAME = "file"
    private const val GET_NOTEBOOK_PATH = "/notebook"
    private const val TERMS_PATH = "/terms"
    private const val META_PATH = "meta"
    private const val SHARE_PATH = "share"

    /**
     * A getter rather than a stored value, so the URI follows the current endpoint configuration
     * on each access.
     */
    private val notebooksApi: URI
        get() = URI(buildBasePublishingUrl() + NOTEBOOKS_API_PATH)

    private val publishedUrl: URI
        get() = URI(buildBasePublishingUrl() + GET_NOTEBOOK_PATH)

    private val tokenUrl: URI
        get() = URI(buildBasePublishingUrl() + TOKEN_PATH)

    private val confirmTokenUrl: URI
        get() = URI(buildBasePublishingUrl() + CONFIRM_TOKEN_PATH)

    val termsUrl: URI
        get() = URI(buildBasePublishingUrl() + TERMS_PATH)

    /**
     * The path constants are appended to this string by plain concatenation.
     */
    private fun buildBasePublishingUrl(): String {
        return DataloreRequests.buildUrl(DataloreEndpointConfig.instance.publishingEndpoint)
    }

    /**
     * Gives a viewing link rather than an API request: for id "abc" it yields the base URL plus
     * "/notebook/abc", with the id inserted unescaped.
     */
    fun getPublishedNotebookUrl(notebookId: String): String {
        return "$publishedUrl/$notebookId"
    }

    fun getTokenRequest(): HttpGet {
        return HttpGet(tokenUrl)
    }

    fun getConfirmTokenUrl(confirmationToken: String): URI {
        // URIBuilder percent-encodes the confirmation token as a query value.
        return URIBuilder(confirmTokenUrl).addParameter("confirmationToken", confirmationToken).build()
    }

    fun getTokenStatusRequest(token: String): HttpGet {
        val url = URIBuilder(tokenUrl).addParameter("token", token).build()
        return HttpGet(url)
    }


    /**
     * A first publication uses PUT on the notebooks collection, and the share flag is sent as the
     * string "true" or "false".
     */
    fun uploadRequest(context: DatalorePublishingContext): HttpPut {
        val url = URIBuilder(notebooksApi)
                .addParameter("token", context.token)
                .addParameter(SHARE_PATH, context.public.toString())
                .build()
        val putRequest = HttpPut(url)
        putRequest.entity = getBinaryMultipartEntity(PUBLISHING_MIME_PART_NAME, context.content, context.filename)
        return putRequest
    }

    fun updateRequest(context: DataloreUpdatePublishingContext): HttpPost {
        // An existing notebook is addressed by id in the path and sent with POST; no share
        // parameter is sent here, because updatePrivacy changes privacy separately.
        val url = URIBuilder("$notebooksApi/${context.id}")
                .addParameter("token", context.token)
                .build()
        val postRequest = HttpPost(url)
        postRequest.entity = getBinaryMultipartEntity(PUBLISHING_MIME_PART_NAME, context.content, context.filename)
        return postRequest
    }


    fun getNotebookMeta(notebookId: String, token: String): HttpGet {
        // META_PATH has no leading slash, so the slash is written into this template.
        val url = URIBuilder("$notebooksApi/$notebookId/$META_PATH").addParameter("token", token).build()
        return HttpGet(url)
    }

    fun updatePrivacy(context: DataloreUpdatePrivacyContext): HttpPost {

        val url = URIBuilder("$notebooksApi/${context.notebookId}/$SHARE_PATH")
                .addParameter("token", context.token)
                .build()
        val postRequest = HttpPost(url)
        // The body serializes to {"public":true} or {"public":false}.
        postRequest.entity = getJsonEntity(Json(JsonConfiguration.Stable).stringify(PrivacyRequest.serializer(), PrivacyRequest(context.public)))
        return postRequest
    }

    /**
     * Uses the same URL as getTokenStatusRequest; only the DELETE method tells the two apart.
     */
    fun revokeTokenRequest(token: String): HttpDelete {
        val url = URIBuilder(tokenUrl).addParameter("token", token).build()
        return HttpDelete(url)
    }

    /**
     * Defines the JSON shape of the privacy update body, and only updatePrivacy uses it.
     */
    @Serializable
    private data class PrivacyRequest(val public: Boolean)

}
