/*
 * Holds plugin-wide constants: the plugin id, its installed version looked up through
 * PluginManager, an internal-mode flag read from a system property, and a storage file name.
 */
package com.jetbrains.intellij.datalore

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManager
import com.intellij.openapi.extensions.PluginId

const val PLUGIN_ID = "com.jetbrains.intellij.datalore"

val PLUGIN_VERSION: String?
    get() = PluginManager.getPlugin(PluginId.findId(PLUGIN_ID))?.version

val IS_INTERNAL_MODE = java.lang.Boolean.getBoolean("idea.is.internal")

const val DATALORE_STORAGE_FILE = "datalore.xml"
