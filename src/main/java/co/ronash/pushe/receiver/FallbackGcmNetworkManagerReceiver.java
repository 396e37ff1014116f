package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.task.scheduler.store.TaskManager;

/**
 * Woken by TaskManager's repeating alarm; starts the fallback tasks that are due.
 */
public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The application context is passed so the TaskManager
        // singleton isn't built on the receiver's short-lived context.
        if ("co.ronash.pushe.CHECK_TASKS".equals(intent.getAction()))
            TaskManager.getInstance(context.getApplicationContext()).processTasks();
    }
}
