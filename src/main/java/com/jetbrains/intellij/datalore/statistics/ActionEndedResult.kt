package com.jetbrains.intellij.datalore.statistics

/**
 * Outcome of a counted action; desc is the logged "result" value.
 */
enum class ActionEndedResult(val desc: String) {
    SUCCESS("success"),
    CANCELED("canceled"),
    ERROR("error")
}
