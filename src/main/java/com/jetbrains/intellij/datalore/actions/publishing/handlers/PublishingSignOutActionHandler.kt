/*
 * Signs the user out of publishing: the stored token is cleared at once, the service is asked to
 * revoke it on a pooled thread, and a notification can confirm the sign-out.
 */
package com.jetbrains.intellij.datalore.actions.publishing.handlers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.intellij.datalore.DataloreBundle
import com.jetbrains.intellij.datalore.api.DataloreViewController
import com.jetbrains.intellij.datalore.services.AuthService
import com.jetbrains.intellij.datalore.util.NotificationUtil

/**
 * Drops the publishing token and its owner at once and revokes the token on the service in the
 * background.
 */
class PublishingSignOutActionHandler(private val myProject: Project?, private val myNotify: Boolean = true) {

  private val myAuthService = AuthService.getInstance()

  fun signOut() {
    // Read before clearing, since setPublishingToken(null) also drops the owner and the value
    // would be lost.
    val token = myAuthService.getPublishingToken()
    myAuthService.setPublishingToken(null)
    if (token != null) {
      ApplicationManager.getApplication().executeOnPooledThread { DataloreViewController.callRevokeToken(token) }
    }
    // Skipped when myNotify is false or there is no project to show the notification in.
    if (myNotify && myProject != null) {
      NotificationUtil.fireOkNotification(myProject, DataloreBundle.message("datalore.publishing.sign_out.notification.ok"))
    }
  }
}
