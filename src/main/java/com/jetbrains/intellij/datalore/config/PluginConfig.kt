/*
 * Persists the plug-in's one switch, whether the upload dialog is shown, in the shared storage
 * file.
 */
package com.jetbrains.intellij.datalore.config

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.jetbrains.intellij.datalore.DATALORE_STORAGE_FILE

@State(name = "DatalorePluginConfig", storages = [Storage(DATALORE_STORAGE_FILE)])
class PluginConfig private constructor() : BaseState(), PersistentStateComponent<PluginConfig> {
  /**
   * On by default; the test base class sets it back to true before each test.
   */
  var showUploadDialog by property(true)

  /**
   * The component itself is the serialized state, so loadState copies fields back into it.
   */
  override fun getState(): PluginConfig = this

  override fun loadState(state: PluginConfig) {
    XmlSerializerUtil.copyBean(state, this)
  }

  companion object {
    @JvmStatic
    fun getInstance(): PluginConfig = ServiceManager.getService(PluginConfig::class.java)
  }
}
