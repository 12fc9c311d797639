/*
 * Persistable package entry whose name and version are BaseState string properties, filled from an
 * InstalledPackage and ordered by name.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Transient
import com.intellij.webcore.packaging.InstalledPackage

class PackageItem(isSelected: Boolean = false) : BaseState(), Comparable<PackageItem> {
  var name: String? by string()
  var version: String? by string()

  /**
   * Excluded from XML serialization, so selection is not persisted.
   */
  @Transient var isSelected: Boolean = isSelected

  constructor(pack: InstalledPackage) : this() {
    name = pack.name
    version = pack.version
  }

  /**
   * If either name is null, the result is 0 and the pair counts as equal.
   */
  override fun compareTo(other: PackageItem): Int {
    val thisName = name ?: return 0
    val otherName = other.name ?: return 0
    return thisName.compareTo(otherName)
  }
}
