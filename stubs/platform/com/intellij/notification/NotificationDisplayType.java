// Stand-in for the IDE platform's NotificationDisplayType: how a group's notifications would pop up.
package com.intellij.notification;

public enum NotificationDisplayType {
    BALLOON, STICKY_BALLOON
}
