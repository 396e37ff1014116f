/*
 * Base for tasks that need only a context: execute ignores the pack, runs onExecute and returns
 * SUCCESS unless onExecute throws.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.notification.Pack;

import java.util.UUID;

public abstract class BaseTask implements Task{
    String shortId;

    public BaseTask() {
        // shortId is the first 10 characters of a random UUID.
        shortId = UUID.randomUUID().toString().substring(0, 10);
    }

    @Override
    public final TaskResult execute(Context context, Pack pack) {
        onExecute(context);
        return TaskResult.SUCCESS;
    }

    public abstract void onExecute(Context context);
}
