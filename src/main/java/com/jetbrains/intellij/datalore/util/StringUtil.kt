/*
 * Provides string helpers: a comparison that treats null and empty as equal, copying text to the
 * system clipboard, and shortening text and file names for display. cropWithEnding cuts from the
 * end, while trimFileName keeps both the start and the tail of a name around a delimiter and
 * quotes results that contain whitespace. The VirtualFile overloads pass the file's name and
 * extension into trimFileName.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.openapi.vfs.VirtualFile
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

/**
 * Null and "" count as equal to each other; any other pair needs ordinary equality.
 */
fun String?.equalsOrBothEmpty(other: String?): Boolean {
    return when {
        this.isNullOrEmpty() && other.isNullOrEmpty() -> true
        this == other -> true
        else -> false
    }
}

fun copyToClipboard(text: String) {
    val selection = StringSelection(text)
    val clipboard = Toolkit.getDefaultToolkit().systemClipboard
    // A null owner means nothing is notified when other content later replaces this selection.
    clipboard.setContents(selection, null)
}

internal const val LINK_CUTOFF = 38
internal const val FILENAME_CUTOFF = 30
internal const val NOTIFICATION_FILENAME_CUTOFF = 23

internal fun String.cropWithEnding(cutoff: Int = LINK_CUTOFF, ending: String = "…") =
    if (this.length > cutoff) {
        // For example, 50 characters with cutoff 38 keep the first 37, trimmed, plus "…", so the
        // result is at most 38 long.
        this.substring(0, cutoff - ending.length).trim() + ending
    } else {
        this
    }

internal fun VirtualFile.trimInMiddle(cutoff: Int = FILENAME_CUTOFF) =
    trimFileName(this.name, this.extension ?: "", cutoff)

/**
 * The JvmName keeps this wrapper's JVM signature apart from the extension above, which also
 * compiles to trimInMiddle(VirtualFile, int).
 */
@JvmName("trimFileInMiddle")
internal fun trimInMiddle(file: VirtualFile, cutoff: Int = FILENAME_CUTOFF) = file.trimInMiddle(cutoff)

// Names longer than cutoff keep their beginning and their last characters (the extension plus
// leaveLastSymbols more), joined by the delimiter, so that the result fits into cutoff
internal fun trimFileName(
    fullName: String,
    extension: String,
    cutoff: Int = FILENAME_CUTOFF,
    delimiter: String = "…",
    quote: Boolean = true
): String {
    val leaveLastSymbols = 4
    // Example: 40 characters, extension "ipynb", cutoff 30 give endIndex 20 and startIndex 31, so
    // 20 + 1 + 9 = 30 characters.
    val endIndex = cutoff - extension.length - leaveLastSymbols - delimiter.length
    val startIndex = fullName.length - (extension.length + leaveLastSymbols)
    return (if (fullName.length > cutoff) {
        val start = fullName.substring(0, endIndex).trim()
        val end = fullName.substring(startIndex).trim()
        "$start$delimiter$end"
    } else {
        fullName
    }).let {
        // Use quotes in case whitespace is present in file name
        if (quote && it.contains((Regex("\\s")))) "\"$it\"" else it
    }
}
