/*
 * Puts the forced flag in a Pack and dispatches ScheduleTask with a start and end window, with the
 * network required.
 */
package co.ronash.pushe.job.scheduler;

import android.content.Context;

import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.options.TaskParams;
import co.ronash.pushe.task.tasks.ScheduleTask;

/**
 * Schedules one upload of the stored upstream data within the given window.
 */
public class SendScheduler {
    public static final String FORCED = "forced";

    /**
     * startMs and endMs are passed on unchecked, and unlike AlarmScheduler no interval is set.
     */
    public void schedule(Context context, boolean forced, long startMs, long endMs) {
        Pack pack = new Pack();
        pack.putBoolean(FORCED, forced);
        TaskParams params = new TaskParams.Builder()
                .setWindowStartMs(startMs)
                .setWindowEndMs(endMs)
                .setNetworkRequired(true)
                .params;
        TaskDispatcher.getInstance(context).dispatch(ScheduleTask.class, pack, params);
    }
}
