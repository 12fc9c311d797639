package com.jetbrains.intellij.datalore.config

/**
 * The endpoints the settings page offers; the first of each list is the default.
 */
object DataloreEndpointPresetService {
  private const val LOCAL_URL = "http://localhost"
  private const val LOCAL_PORT = 8080

  fun getDefaultPresets(): List<DataloreEndpoint> = listOf(DataloreEndpoint("Local", LOCAL_URL, LOCAL_PORT))

  fun getDefaultPublishingPresets(): List<DataloreEndpoint> = listOf(DataloreEndpoint("Local", LOCAL_URL, LOCAL_PORT))
}
