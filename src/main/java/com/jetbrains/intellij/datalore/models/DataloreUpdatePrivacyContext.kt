/*
 * Carries a notebook id, public flag and token for a privacy update.
 */
package com.jetbrains.intellij.datalore.models

class DataloreUpdatePrivacyContext(val notebookId: String, val public: Boolean, val token: String)
