package com.jetbrains.intellij.datalore.api

/**
 * The publishing service refused the token (403).
 */
class InvalidTokenException : RuntimeException()

/**
 * The publishing service has no such notebook (404).
 */
class NotExistingNotebookException : RuntimeException()

/**
 * A call that returns nothing got no expected response.
 */
class NullResponseException : RuntimeException()
