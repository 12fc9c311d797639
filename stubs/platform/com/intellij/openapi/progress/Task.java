// Stand-in for the IDE platform's Task: background work run on a pooled thread, then finished on the EDT.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Task {
    private static final Logger LOG = Logger.getInstance(Task.class);
    private static final List<ProgressIndicator> ourRunning = new CopyOnWriteArrayList<>();

    private final Project myProject;
    private final String myTitle;

    protected Task(Project project, String title) {
        myProject = project;
        myTitle = title;
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onThrowable(Throwable error) {
        LOG.error("Task '" + myTitle + "' failed", error);
    }

    /** Cancels the indicators of all running tasks; gives how many there were. */
    public static int cancelRunning() {
        int count = 0;
        for (ProgressIndicator indicator : ourRunning) {
            indicator.cancel();
            count++;
        }
        return count;
    }

    /** The indicators of the tasks running now. */
    public static List<ProgressIndicator> getRunningIndicators() {
        return ourRunning;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        /**
         * Prints `[task] title`, runs run() on a pooled thread, then onSuccess() or onThrowable() on the EDT;
         * a cancelled task gets neither.
         */
        public void queue() {
            System.out.println("[task] " + getTitle());
            ProgressIndicator indicator = new ProgressIndicator();
            ourRunning.add(indicator);
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                Throwable error = null;
                try {
                    run(indicator);
                }
                catch (Throwable t) {
                    error = t;
                }
                finally {
                    ourRunning.remove(indicator);
                }
                Throwable result = error;
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (indicator.isCanceled() || result instanceof ProcessCanceledException) return;
                    if (result == null) {
                        onSuccess();
                    }
                    else {
                        onThrowable(result);
                    }
                });
            });
        }
    }
}
