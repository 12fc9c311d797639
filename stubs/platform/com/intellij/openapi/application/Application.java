// Stand-in for the IDE platform's Application: a thread pool for background work and the Swing EDT for UI work.
package com.intellij.openapi.application;

import com.intellij.openapi.diagnostic.Logger;

import javax.swing.SwingUtilities;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Application {
    private static final Logger LOG = Logger.getInstance(Application.class);

    private final ExecutorService myPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "pooled thread");
        thread.setDaemon(true);
        return thread;
    });

    /** Runs the runnable on a pooled thread; what it throws is logged. */
    public Future<?> executeOnPooledThread(Runnable runnable) {
        return myPool.submit(() -> {
            try {
                runnable.run();
            }
            catch (Throwable t) {
                LOG.error("Error on a pooled thread", t);
                throw t;
            }
        });
    }

    /** Runs the runnable later on the event dispatch thread. */
    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /** Runs the runnable on the event dispatch thread and waits for it; what it throws is rethrown. */
    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
