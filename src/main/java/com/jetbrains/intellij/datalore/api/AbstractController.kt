/*
 * Sends Apache HTTP requests and returns the response only when its status passes a check;
 * otherwise the result is null. The integer overload turns an exact status code into a predicate
 * and delegates to the predicate version. When the status does not match, the optional
 * verification hook runs first, and then the status and body are logged as a warning. IO and
 * illegal-state failures during execution are also logged and give null.
 */
package com.jetbrains.intellij.datalore.api

import com.intellij.openapi.diagnostic.Logger
import org.apache.http.HttpResponse
import org.apache.http.HttpStatus
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpUriRequest
import org.apache.http.util.EntityUtils
import java.io.IOException
import java.nio.charset.Charset

abstract class AbstractController {
    abstract val logger: Logger

    fun requestWithStatus(
        request: HttpUriRequest,
        client: HttpClient = DataloreHttpClient.GLOBAL_HTTP_CLIENT,
        expectedStatus: (HttpResponse) -> Boolean,
        additionalVerification: ((HttpResponse) -> Unit)? = null
    ): HttpResponse? =
        try {
            val response = client.execute(request)
            if (!expectedStatus(response)) {
                // This hook runs before logError reads the body. Any exception it throws, other
                // than IOException or IllegalStateException, reaches the caller instead of
                // producing null.
                additionalVerification?.invoke(response)
                logError(response)
                null
            } else response
        } catch (exception: IOException) {
            logger.warn("Error when executing HTTP request: ${exception.message}")
            null
        } catch (exception: IllegalStateException) {
            logger.warn("Error when executing HTTP request: ${exception.message}")
            null
        }

    fun requestWithStatus(
        request: HttpUriRequest,
        client: HttpClient = DataloreHttpClient.GLOBAL_HTTP_CLIENT,
        expectedStatus: Int = HttpStatus.SC_OK,
        additionalVerification: ((HttpResponse) -> Unit)? = null
    ): HttpResponse? = requestWithStatus(request, client, { it.statusLine.statusCode == expectedStatus }, additionalVerification)

    private fun logError(response: HttpResponse) {
        logger.warn("Not expected status received: ${response.statusLine.statusCode}. Response body: " +
                response.getStringFromRequest())
    }

    fun HttpResponse.getStringFromRequest(): String =
        EntityUtils.toString(entity, Charset.defaultCharset())
}
