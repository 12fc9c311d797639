package com.jetbrains.intellij.datalore.models

/**
 * Where a workbook installs a package from.
 */
enum class PackageSource {
    PIP
}
