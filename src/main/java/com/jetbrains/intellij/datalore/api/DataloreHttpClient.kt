/*
 * Holds the single default Apache HTTP client that requestWithStatus uses unless a caller passes
 * another.
 */
package com.jetbrains.intellij.datalore.api

import org.apache.http.impl.client.CloseableHttpClient
import org.apache.http.impl.client.HttpClients

object DataloreHttpClient {
    val GLOBAL_HTTP_CLIENT: CloseableHttpClient = HttpClients.createDefault()
}
