/*
 * Serializable token reply; either the token or the result code may be null.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DataloreApiTokenResponse(val token: String?, val resultCode: String?)
