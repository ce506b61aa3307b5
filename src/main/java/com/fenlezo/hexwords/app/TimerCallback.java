/*
 * Runs on the Timer's thread and forwards each firing to the listener with the name it was built
 * with, so one listener can tell timers apart.
 */
package com.fenlezo.hexwords.app;

import java.util.TimerTask;

public class TimerCallback extends TimerTask {
    private TimerListener listener;
    private String timerName;

    TimerCallback(TimerListener listener, String timerName) {
        this.listener = listener;
        this.timerName = timerName;
    }

    @Override
    public void run() {
        listener.onTimerEvent(timerName);
    }
}
