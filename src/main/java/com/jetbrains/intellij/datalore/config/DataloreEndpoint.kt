package com.jetbrains.intellij.datalore.config

/**
 * A named service address; the name is what the presets combo box shows.
 */
data class DataloreEndpoint(val name: String, val url: String, val port: Int) {
  override fun toString(): String = name
}
