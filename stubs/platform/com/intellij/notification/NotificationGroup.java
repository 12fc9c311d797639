// Stand-in for the IDE platform's NotificationGroup: a named kind of notification that makes notifications.
package com.intellij.notification;

public class NotificationGroup {
    private final String myDisplayId;
    private final NotificationDisplayType myDisplayType;
    private final boolean myLogByDefault;

    public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
        myDisplayId = displayId;
        myDisplayType = displayType;
        myLogByDefault = logByDefault;
    }

    public String getDisplayId() {
        return myDisplayId;
    }

    /**
     * The display type and log flag are ignored here; the notification carries only the group id.
     */
    public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
        return new Notification(myDisplayId, title, content, type, listener);
    }
}
