package co.ronash.pushe.service;

import android.app.IntentService;
import android.content.Intent;

import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.scheduler.store.TaskManager;

/**
 * Runs tasks off the main thread: a due fallback task by its tag (then reschedules it with back-off,
 * or again after its interval when periodic), or the task a notification's PendingIntent carries.
 */
public class FallbackGcmTaskRunner extends IntentService {

    public FallbackGcmTaskRunner() {
        super("FallbackGcmTaskRunner");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        TaskDispatcher dispatcher = TaskDispatcher.getInstance(this);
        // Any other action is an Intent from createIntent. It runs directly and is never
        // rescheduled here.
        if (!"co.ronash.pushe.ACTION_TASK_READY".equals(intent.getAction())) {
            dispatcher.runIntent(intent);
            return;
        }
        String tag = intent.getStringExtra("task_tag");
        TaskManager manager = TaskManager.getInstance(getApplicationContext());
        // Null when the manager has no task under this tag. The stored task data still runs, but
        // nothing is rescheduled.
        TaskManager.Task task = manager.getTask(tag);
        TaskResult result = dispatcher.runTask(tag);
        if (task != null) {
            // Removed first and stored again with a new time, so the task isn't kept twice.
            TaskManager.removeTask(manager, task);
            if (result == TaskResult.RESCHEDULE || task.periodic) {
                // RESCHEDULE raises the back-off count. A periodic run that didn't ask for a
                // reschedule resets it to 0.
                task.backOffCount = result == TaskResult.RESCHEDULE ? task.backOffCount + 1 : 0;
                task.computeNextTryTime();
                TaskManager.storeTask(manager, task);
            }
        }
        // Runs even when no task was found, so the alarm follows whatever tasks remain.
        TaskManager.scheduleAlarmFor(manager);
    }
}
