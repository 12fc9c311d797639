/*
 * Notification action that hides the current balloon and runs the manage-access-rights flow for
 * one notebook, expiring the notification when that flow finds the notebook has no published
 * state.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ManageAccessRightsAction(private val myProject: Project, private val myNotebook: VirtualFile, private val myNotification: Notification, name: String)
  : AnAction(name) {

  override fun actionPerformed(e: AnActionEvent) {
    myNotification.hideBalloon()

    val handler = object : PublishingManageAccessRightsHandler(myProject, myNotebook) {

      // Called when the notebook is gone, so the notification's actions no longer apply.
      override fun onNoState() {
        myNotification.expire()
      }
    }

    handler.handle()
  }
}
