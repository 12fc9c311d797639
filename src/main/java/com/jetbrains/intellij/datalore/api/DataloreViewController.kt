/*
 * Wraps the Datalore view HTTP calls in one singleton: each method builds a request with
 * DataloreViewRequests, sends it through the inherited requestWithStatus, and reads the response
 * body as a string. The optional additionalVerification lambda turns a 403 status into
 * InvalidTokenException and a 404 into NotExistingNotebookException. When requestWithStatus yields
 * null, the string-returning calls give null.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.DatalorePublishingContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePrivacyContext
import com.jetbrains.intellij.datalore.models.DataloreUpdatePublishingContext
import org.apache.http.HttpStatus
import org.apache.http.client.HttpClient

object DataloreViewController : AbstractController() {
    override val logger: Logger = Logger.getInstance(DataloreViewController::class.java)

    fun callGetToken(client: HttpClient) =
        requestWithStatus(DataloreViewRequests.getTokenRequest(), client)?.getStringFromRequest()

    fun callGetTokenStatus(token: String, client: HttpClient) =
        requestWithStatus(DataloreViewRequests.getTokenStatusRequest(token), client)?.getStringFromRequest()

    fun callUpload(context: DatalorePublishingContext, client: HttpClient) =
        requestWithStatus(DataloreViewRequests.uploadRequest(context), client, additionalVerification = { response ->
            when (response.statusLine.statusCode) {
                HttpStatus.SC_FORBIDDEN -> throw InvalidTokenException()
            }
        })?.getStringFromRequest()

    fun callUpdate(context: DataloreUpdatePublishingContext, client: HttpClient) =
        requestWithStatus(DataloreViewRequests.updateRequest(context), client, additionalVerification = { response ->
            when (response.statusLine.statusCode) {
                HttpStatus.SC_FORBIDDEN -> throw InvalidTokenException()
                // A 404 here means the server does not know the notebook named in the context.
                HttpStatus.SC_NOT_FOUND -> throw NotExistingNotebookException()
            }
        })?.getStringFromRequest()

    fun callGetMeta(notebookId: String, token: String, client: HttpClient) =
        requestWithStatus(DataloreViewRequests.getNotebookMeta(notebookId, token), client, additionalVerification = { response ->
            when (response.statusLine.statusCode) {
                HttpStatus.SC_FORBIDDEN -> throw InvalidTokenException()
                HttpStatus.SC_NOT_FOUND -> throw NotExistingNotebookException()
            }
        })?.getStringFromRequest()

    fun callUpdatePrivacy(context: DataloreUpdatePrivacyContext, client: HttpClient) {
        // This method returns nothing, so a null response becomes NullResponseException instead of
        // being passed back as null.
        requestWithStatus(DataloreViewRequests.updatePrivacy(context), client, additionalVerification = { response ->
            when (response.statusLine.statusCode) {
                HttpStatus.SC_FORBIDDEN -> throw InvalidTokenException()
                HttpStatus.SC_NOT_FOUND -> throw NotExistingNotebookException()
            }
        }) ?: throw NullResponseException()
    }

    fun callRevokeToken(token: String) {
        // No client is passed, so requestWithStatus uses its default, and the body that is read is
        // thrown away.
        requestWithStatus(DataloreViewRequests.revokeTokenRequest(token))?.getStringFromRequest()
    }
}
