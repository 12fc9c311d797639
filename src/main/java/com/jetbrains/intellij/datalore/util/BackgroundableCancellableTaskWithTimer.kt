package com.jetbrains.intellij.datalore.util

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

import java.util.Timer
import java.util.TimerTask

private val DEFAULT_DELAY: Long = 0
private val DEFAULT_PERIOD: Long = 300
private val DEFAULT_LOG_ERRORS = false

abstract class BackgroundableCancellableTaskWithTimer constructor(project: Project,
                                                                  title: String,
                                                                  private val myDelay: Long = DEFAULT_DELAY,
                                                                  private val myPeriod: Long = DEFAULT_PERIOD,
                                                                  private val myLogErrors: Boolean = DEFAULT_LOG_ERRORS)
    : Task.Backgroundable(project, title) {
    private val myTimer = Timer()
    private var myTimerTask: TimerTask? = null

    // Runs doRun on a pooled thread while a timer polls the indicator for cancellation;
    // blocks until the worker finishes or the task is cancelled.
    override fun run(indicator: ProgressIndicator) {
        val timerLock = Object()
        var finished = false
        // Polls the indicator every myPeriod ms (300 by default, first poll after myDelay, 0 by
        // default). On cancellation it calls doOnCancel and wakes run.
        val timerTask = object : TimerTask() {
            override fun run() {
                try {
                    indicator.checkCanceled()
                } catch (e: ProcessCanceledException) {
                    this@BackgroundableCancellableTaskWithTimer.doOnCancel()
                    cancel()
                    throw e
                }
            }

            // Both the cancellation path and the worker's finally block end here, so either one
            // releases the wait in run.
            override fun cancel(): Boolean {
                synchronized(timerLock) {
                    finished = true
                    timerLock.notifyAll()
                }
                return super.cancel()
            }
        }

        var error: Throwable? = null

        // Scheduled before the worker starts: a worker that ends at once cancels the timer task,
        // which can then no longer be scheduled.
        myTimer.scheduleAtFixedRate(timerTask, myDelay, myPeriod)

        // doRun runs off the calling thread so run can block on timerLock. Any throwable is kept
        // and rethrown from run.
        ApplicationManager.getApplication().executeOnPooledThread {
            try {
                doRun(indicator)
            } catch (e: Throwable) {
                error = e
            } finally {
                timerTask.cancel()
            }
        }

        // Blocks until the timer task is cancelled, also when that happened before this point.
        synchronized(timerLock) {
            while (!finished) timerLock.wait()
        }

        myTimer.cancel()
        myTimer.purge()

        // Rethrows the worker's error on the task thread, so it reaches onThrowable.
        error?.let { throw it }
    }

    protected abstract fun doRun(indicator: ProgressIndicator)

    protected abstract fun doOnCancel()

    /**
     * Errors go to the default handling only when myLogErrors is true; otherwise they are dropped
     * here.
     */
    override fun onThrowable(error: Throwable) {
        myTimerTask?.cancel()
        if (myLogErrors) {
            super.onThrowable(error)
        }
    }
}
