/*
 * Declares the plugin's icons as top-level values, each loaded once by IconLoader from an SVG
 * resource under /icons.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.openapi.util.IconLoader

import javax.swing.Icon

val DATALORE_LOGO: Icon = IconLoader.getIcon("/icons/logo.svg")
val SUCCESS_ICON: Icon = IconLoader.getIcon("/icons/ic-dl-plugin-success.svg")
val FAIL_ICON: Icon = IconLoader.getIcon("/icons/ic-dl-plugin-fail.svg")
val COMMON_ICON: Icon = IconLoader.getIcon("/icons/ic-dl-plugin-common.svg")
val UPLOAD_ICON: Icon = IconLoader.getIcon("/icons/ic-dl-plugin-upload.svg")
val UPDATE_ICON: Icon = IconLoader.getIcon("/icons/ic-dl-plugin-update.svg")
