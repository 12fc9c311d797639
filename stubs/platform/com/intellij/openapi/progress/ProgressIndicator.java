// Stand-in for the IDE platform's ProgressIndicator: the cancel flag (and display mode) of one background task.
package com.intellij.openapi.progress;

public class ProgressIndicator {
    private volatile boolean myCanceled;
    private volatile boolean myIndeterminate;

    public void cancel() {
        myCanceled = true;
    }

    public boolean isCanceled() {
        return myCanceled;
    }

    /** Throws ProcessCanceledException once cancelled. */
    public void checkCanceled() {
        if (myCanceled) throw new ProcessCanceledException();
    }

    public boolean isIndeterminate() {
        return myIndeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        myIndeterminate = indeterminate;
    }
}
