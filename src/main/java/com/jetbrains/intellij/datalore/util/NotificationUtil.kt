/*
 * Shows plugin messages to the user. The three fire*Notification methods differ only in
 * NotificationType, and each goes through firePluginNotification, which posts a balloon from
 * DATALORE_NOTIFICATION_GROUP with a listener that opens clicked links. fireTextPopup wraps a
 * single label in a titled popup and returns it without showing it.
 */
package com.jetbrains.intellij.datalore.util

import com.intellij.notification.Notification
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener.UrlOpeningListener
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.UIUtil

import javax.swing.JPanel

object NotificationUtil {
  val DATALORE_NOTIFICATION_GROUP =
      NotificationGroup("Datalore Plugin", NotificationDisplayType.BALLOON, true)

  /**
   * Balloons in this group stay on screen until the user closes them.
   */
  val STICKY_DATALORE_NOTIFICATION_GROUP =
      NotificationGroup("Datalore Plugin (sticky)", NotificationDisplayType.STICKY_BALLOON, true)

  fun fireOkNotification(project: Project, text: String) = firePluginNotification(project, text, NotificationType.INFORMATION)

  fun fireWarningNotification(project: Project, text: String) = firePluginNotification(project, text, NotificationType.WARNING)

  fun fireErrorNotification(project: Project, text: String) = firePluginNotification(project, text, NotificationType.ERROR)

  fun fireTextPopup(project: Project, title: String, text: String): JBPopup =
      JBPopupFactory.getInstance().createComponentPopupBuilder(JPanel().also { it.add(JBLabel(text)) }, null)
          .setProject(project)
          .setTitle(title)
          .createPopup()

  private fun firePluginNotification(project: Project, text: String, notificationType: NotificationType) {
    // The group's display id doubles as the notification title.
    val notification: Notification = DATALORE_NOTIFICATION_GROUP.createNotification(
        DATALORE_NOTIFICATION_GROUP.displayId, text, notificationType, UrlOpeningListener(false))

    // Runs at once when already on the event dispatch thread; from any other thread the call is
    // queued onto it.
    UIUtil.invokeLaterIfNeeded { notification.notify(project) }
  }
}
