/*
 * Builds Apache HTTP entities and base URLs for the request builders that extend this class.
 */
package com.jetbrains.intellij.datalore.api

import com.jetbrains.intellij.datalore.config.DataloreEndpoint
import org.apache.http.HttpEntity
import org.apache.http.client.entity.EntityBuilder
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MultipartEntityBuilder

abstract class AbstractRequests {

    fun getJsonEntity(json: String): HttpEntity {
        return EntityBuilder.create().setContentType(ContentType.APPLICATION_JSON)
            .setText(json)
            .build()
    }

    /**
     * No content type is set here, unlike the JSON and multipart builders.
     */
    fun getBinaryEntity(content: ByteArray): HttpEntity =
        EntityBuilder.create().setBinary(content).build()

    /**
     * Makes a single multipart part with the given field name and file name, typed as
     * application/octet-stream.
     */
    fun getBinaryMultipartEntity(name: String, content: ByteArray, filename: String): HttpEntity =
        MultipartEntityBuilder.create().addBinaryBody(name, content, ContentType.DEFAULT_BINARY, filename).build()

    fun buildUrl(endpoint: DataloreEndpoint): String =
        if(endpoint.port in STANDARD_PORTS) endpoint.url else "${endpoint.url}:${endpoint.port}"
    
    companion object {
        // Ports that are left out of the built URL
        private val STANDARD_PORTS: List<Int> = listOf(80, 443)
    }
}
