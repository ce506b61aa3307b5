package com.fenlezo.hexwords.app;

/**
 * Interface for timer events.
 * */
public interface TimerListener {
    /**
     * Receives the name passed to the TimerCallback that fired.
     */
    public void onTimerEvent(String timerName);
}
