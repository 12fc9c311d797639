/*
 * Notification action that puts a fixed link on the system clipboard and then confirms the copy
 * with an OK notification in the given project; the link and label are fixed when the action is
 * built.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.util.NotificationUtil
import com.jetbrains.intellij.datalore.util.copyToClipboard

class CopyLinkToClipboardAction(private val myProject: Project, private val myLink: String, name: String) : AnAction(name) {

  override fun actionPerformed(e: AnActionEvent) {
    copyToClipboard(myLink)
    NotificationUtil.fireOkNotification(myProject, DataloreBundle.message("datalore.publishing.common_dialog.notification.copied"))
  }
}
