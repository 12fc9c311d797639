package com.jetbrains.intellij.datalore.statistics

/**
 * Publishing actions whose outcome is counted; eventId names the event in the usage log.
 */
enum class LoggedActionWithResult(val eventId: String) {
    SIGN_IN("sign.in"),
    UPLOAD("upload"),
    UPDATE("update")
}
