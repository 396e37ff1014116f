package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.job.scheduler.SendScheduler;
import co.ronash.pushe.messaging.SendManager;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;

/**
 * Uploads the upstream data stored for later; without a pack it uploads all of it.
 */
public class ScheduleTask implements Task {

    @Override
    public final TaskResult execute(Context context, Pack pack) {
        // No pack, or a pack without the flag, means a forced flush. Only an explicit false makes
        // it unforced.
        boolean forced = pack == null || pack.getBoolean(SendScheduler.FORCED, true);
        SendManager.getInstance(context).flushStored(forced);
        // Always SUCCESS, so this task never asks to be rescheduled.
        return TaskResult.SUCCESS;
    }
}
