package com.jetbrains.intellij.datalore.actions

import com.jetbrains.intellij.datalore.services.AuthService

/**
 * Signed in to the workbook service with a token.
 */
internal fun isAuthorized(authService: AuthService): Boolean = authService.isLoggedIn
