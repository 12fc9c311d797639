/*
 * Adds an id to the publishing context's file, token and public flag.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.vfs.VirtualFile

class DataloreUpdatePublishingContext(file: VirtualFile, token: String, val id: String, public: Boolean)
  : DatalorePublishingContext(file, token, public)
