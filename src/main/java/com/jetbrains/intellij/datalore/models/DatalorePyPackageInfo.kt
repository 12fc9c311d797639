/*
 * Serializable record of a Python package's name, version and install source.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DatalorePyPackageInfo(val name: String, val version: String, val source: PackageSource = PackageSource.PIP) {
  /**
   * Throws NullPointerException if either value is null; source stays PIP.
   */
  constructor(packageItem: PackageItem) : this(packageItem.name!!, packageItem.version!!)
}
