/*
 * Pairs a file with a token and a public flag for publishing.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.vfs.VirtualFile

open class DatalorePublishingContext(private val myFile: VirtualFile, val token: String,
                                     val public: Boolean) {

  /**
   * Name and content are read from the file on every access, so content reflects its current
   * bytes.
   */
  val filename: String
    get() = myFile.name
  val content: ByteArray
    get() = myFile.contentsToByteArray()
}
