// Stand-in for the IDE platform's Notification: printed to stdout with its numbered actions and kept in a list the host reads.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Notification {
    private static final List<Notification> ourNotified = new CopyOnWriteArrayList<>();

    private final String myGroupId;
    private final Icon myIcon;
    private final String myTitle;
    private final String mySubtitle;
    private final String myContent;
    private final NotificationType myType;
    /**
     * Stored but never called in this stub, whereas the IDE calls the listener when a link in the
     * content is clicked.
     */
    private final NotificationListener myListener;
    private final List<AnAction> myActions = new CopyOnWriteArrayList<>();
    private final List<Runnable> myWhenExpired = new ArrayList<>();
    private boolean myExpired;
    private volatile boolean myBalloonHidden;

    public Notification(String groupDisplayId, String title, String content, NotificationType type, NotificationListener listener) {
        this(groupDisplayId, null, title, null, content, type, listener);
    }

    public Notification(String groupDisplayId, Icon icon, String title, String subtitle, String content,
                        NotificationType type, NotificationListener listener) {
        myGroupId = groupDisplayId;
        myIcon = icon;
        myTitle = title;
        mySubtitle = subtitle;
        myContent = content;
        myType = type;
        myListener = listener;
    }

    /** Every notification notified so far, in order: notification n of the host is element n - 1. */
    public static List<Notification> getNotified() {
        return ourNotified;
    }

    public String getGroupId() {
        return myGroupId;
    }

    public String getTitle() {
        return myTitle;
    }

    public String getContent() {
        return myContent;
    }

    public NotificationType getType() {
        return myType;
    }

    public void addAction(AnAction action) {
        myActions.add(action);
    }

    public List<AnAction> getActions() {
        return myActions;
    }

    /** Prints `#n [TYPE] title: content` and the actions numbered from 1, and adds it to the notified list. */
    public void notify(Project project) {
        synchronized (System.out) {
            ourNotified.add(this);
            System.out.println("#" + ourNotified.size() + " [" + myType + "] " + myTitle + ": " + myContent);
            for (int i = 0; i < myActions.size(); i++) {
                System.out.println("  " + (i + 1) + ". " + myActions.get(i).getTemplatePresentation().getText());
            }
        }
    }

    public void whenExpired(Runnable runnable) {
        synchronized (myWhenExpired) {
            myWhenExpired.add(runnable);
        }
    }

    /** Runs the whenExpired runnables the first time only. */
    public void expire() {
        List<Runnable> toRun;
        synchronized (myWhenExpired) {
            if (myExpired) return;
            myExpired = true;
            toRun = new ArrayList<>(myWhenExpired);
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    public boolean isExpired() {
        synchronized (myWhenExpired) {
            return myExpired;
        }
    }

    /**
     * Only sets a flag in this stub because no balloon is shown, whereas the IDE hides the balloon
     * it is showing.
     */
    public void hideBalloon() {
        myBalloonHidden = true;
    }
}
