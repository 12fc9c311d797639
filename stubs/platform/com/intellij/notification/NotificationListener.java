// Stand-in for the IDE platform's NotificationListener: what handles links in a notification (none are clicked here).
package com.intellij.notification;

public interface NotificationListener {
    class UrlOpeningListener implements NotificationListener {
        private final boolean myExpireNotification;

        public UrlOpeningListener(boolean expireNotification) {
            myExpireNotification = expireNotification;
        }
    }
}
