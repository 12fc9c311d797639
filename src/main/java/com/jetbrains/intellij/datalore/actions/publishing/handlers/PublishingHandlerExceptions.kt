/*
 * Failures a publishing handler raises for metadata, notebook update and upload.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

class GetMetaException : RuntimeException()

class NotebookUpdateException : RuntimeException()

class UploadFailedException : RuntimeException()
