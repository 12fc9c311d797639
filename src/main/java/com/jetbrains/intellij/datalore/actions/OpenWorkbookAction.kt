/*
 * Menu action named after a workbook; running it opens that workbook's url in the browser.
 */
package com.jetbrains.intellij.datalore.actions

import com.intellij.ide.BrowserUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.intellij.datalore.models.WorkbookInfo
import java.net.URI

class OpenWorkbookAction(private val myWorkbookInfo: WorkbookInfo) : AnAction(myWorkbookInfo.name) {

    companion object {
        private val LOG = Logger.getInstance(OpenWorkbookAction::class.java)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The URI constructor throws URISyntaxException if the stored url is not a valid URI.
        BrowserUtil.browse(URI(myWorkbookInfo.url))
    }
}
