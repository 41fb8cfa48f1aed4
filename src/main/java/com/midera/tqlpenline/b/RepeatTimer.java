/*
 * Wraps one java.util.Timer that runs a task repeatedly and forwards each run to a replaceable
 * TickListener. The listener is read on every tick, so setListener takes effect without
 * rescheduling, and a tick with no listener does nothing.
 */
package com.midera.tqlpenline.b;

import java.util.Timer;
import java.util.TimerTask;

/**
 * des:重复执行的定时器
 */

public class RepeatTimer {
    private Timer timer;
    private TimerTask task;
    private TickListener listener;

    public RepeatTimer() {
        timer = new Timer();
    }

    public void schedule(long delay, long period) {
        task = new TimerTask() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTick();
                }
            }
        };
        timer.schedule(task, delay, period);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick();
    }
}
