/*
 * Wraps a java.util.Timer to run one task once after a delay. Starting again cancels any pending
 * task first, and stop() releases the timer. Tasks run on the Timer's background thread, not on
 * the caller's.
 */
package com.veldetix.sdk.util;

import java.util.Timer;
import java.util.TimerTask;

public class AFTimer {
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Returns true from start until stop(), including after the task has already run.
     */
    public boolean isRunning() {
        return (timer != null) ? true : false;
    }

    public void start(long delayTimeMs, TimerTask task) {
        // A negative delay is ignored and leaves any earlier timer scheduled.
        if (delayTimeMs >= 0) {
            stop();
            timer = new Timer();
            timerTask = task;
            timer.schedule(timerTask, delayTimeMs);
        }
    }

    public void start(long delayTimeMs, final AFTimerListener listener) {
        start(delayTimeMs, new TimerTask() {
            @Override
            public void run() {
                listener.onTimerFinished();
            }
        });
    }

    public interface AFTimerListener {
        void onTimerFinished();
    }

    public void stop() {
        if (timer != null && timerTask != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            timerTask = null;
        }
    }
}
