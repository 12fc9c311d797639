/*
 * Stores two service addresses, workbook and publishing, each as name, URL and port in the
 * plug-in's storage file. Each endpoint getter builds a DataloreEndpoint from its three fields on
 * every read.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE

/**
 * Where the workbook and publishing requests go; the first presets are the defaults.
 */
@State(name = "DataloreEndpointConfig", storages = [Storage(DATALORE_STORAGE_FILE)])
class DataloreEndpointConfig private constructor() : BaseState(), PersistentStateComponent<DataloreEndpointConfig> {
  /**
   * Defaults are read from the first preset of the matching list; first() needs that list to be
   * non-empty.
   */
  var endpointUrl by property(DataloreEndpointPresetService.getDefaultPresets().first().url)
  var endpointPort by property(DataloreEndpointPresetService.getDefaultPresets().first().port)
  var endpointAlias by property(DataloreEndpointPresetService.getDefaultPresets().first().name)
  var publishingEndpointUrl by property(DataloreEndpointPresetService.getDefaultPublishingPresets().first().url)
  var publishingPort by property(DataloreEndpointPresetService.getDefaultPublishingPresets().first().port)
  var publishingAlias by property(DataloreEndpointPresetService.getDefaultPublishingPresets().first().name)

  /**
   * Rebuilt on each read, so a change to any of the three fields shows at once.
   */
  val dataloreEndpoint: DataloreEndpoint
    get() = DataloreEndpoint(endpointAlias, endpointUrl, endpointPort)

  val publishingEndpoint: DataloreEndpoint
    get() = DataloreEndpoint(publishingAlias, publishingEndpointUrl, publishingPort)

  override fun getState(): DataloreEndpointConfig = this

  override fun loadState(state: DataloreEndpointConfig) {
    // Copies the loaded values into this instance, so references already held to the service see
    // them.
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    @JvmStatic
    fun getInstance(): DataloreEndpointConfig = ServiceManager.getService(DataloreEndpointConfig::class.java)

    /**
     * Property form of getInstance(); the getter's JVM name is instance.
     */
    @get:JvmName("instance")
    val instance: DataloreEndpointConfig
      get() = getInstance()
  }
}
