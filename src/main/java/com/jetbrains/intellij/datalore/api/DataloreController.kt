/*
 * Exposes singleton entry points that build requests with DataloreRequests, send them through
 * requestWithStatus, and return the response body as a string.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.DataloreCreateWorkbookContext
import com.jetbrains.intellij.datalore.models.DataloreSyncWorkbookContext
import org.apache.http.HttpStatus

object DataloreController : AbstractController() {

    override val logger: Logger = Logger.getInstance(javaClass)

    /**
     * Expects 201 Created; any other status or a request failure returns null.
     */
    fun callCreateWorkbook(context: DataloreCreateWorkbookContext, token: String): String? =
        requestWithStatus(
            request = DataloreRequests.AuthorizedRequest(token).createWorkbookRequest(context),
            expectedStatus = HttpStatus.SC_CREATED
        )?.getStringFromRequest()

    /**
     * Unlike the other calls, this one signals failure by throwing RuntimeException instead of
     * returning null; the body is read and then discarded.
     */
    fun callSyncWorkbook(context: DataloreSyncWorkbookContext, token: String) {
        requestWithStatus(
            DataloreRequests.AuthorizedRequest(token).syncWorkbookRequest(context)
        )?.getStringFromRequest() ?: throw RuntimeException()
    }

    /**
     * Built without AuthorizedRequest; expects 200 and returns null on any other outcome.
     */
    fun callApiToken(email: String): String? =
        requestWithStatus(DataloreRequests.tokenRequest(email))?.getStringFromRequest()
}
