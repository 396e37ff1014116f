/*
 * Schedules or cancels work by tag; TaskDispatcher schedules with the tag under which it stored
 * the task record.
 */
package co.ronash.pushe.task.scheduler;

import android.content.Context;

import co.ronash.pushe.task.options.TaskParams;

public interface TaskScheduler {
    void schedule(Context context, String tag, TaskParams params);

    void cancel(Context context, String tag);
}
