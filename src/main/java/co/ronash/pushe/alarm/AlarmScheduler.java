/*
 * Ties each AlarmType to a Task class of its own. schedule dispatches that class as a task with
 * the given interval, and cancel cancels by the class's name. When the task runs, it parses an
 * empty Pack into a message of the type's message type and hands it to that type's collection
 * handler. Because each type has a distinct class, the alarms are told apart by class name.
 */
package co.ronash.pushe.alarm;

import android.content.Context;

import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskDispatcher;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.options.TaskParams;
import co.ronash.pushe.task.scheduler.jobs.TaskJobScheduler;

/**
 * Repeats the work of an alarm type's message on the interval the server gives, until cancelled.
 */
public final class AlarmScheduler {
    public static void schedule(Context context, AlarmType type, long intervalMs) {
        // No task Pack is passed; the params carry only the interval.
        TaskDispatcher.getInstance(context).dispatch(taskClass(type), null,
                new TaskParams.Builder().setIntervalMs(intervalMs).params);
    }

    public static void cancel(Context context, AlarmType type) {
        // Cancels by the full name of the same class that schedule dispatched for this type.
        new TaskJobScheduler(context).cancel(context, taskClass(type).getName());
    }

    private static Class<? extends Task> taskClass(AlarmType type) {
        switch (type) {
            case SYNC_APPS:
                return SyncAppsTask.class;
            case WIFI_LIST:
                return WifiListTask.class;
            // VARIABLE_DEVICE_DATA lands here, as would any type without a case of its own.
            default:
                return VariableDeviceDataTask.class;
        }
    }

    /** Runs the collection handler of the alarm type's message. */
    static abstract class AlarmTask implements Task {
        private final AlarmType type;

        AlarmTask(AlarmType type) {
            this.type = type;
        }

        @Override
        public final TaskResult execute(Context context, Pack pack) {
            // The message is parsed from an empty Pack, so the handler acts on its type alone.
            // DataCollectionHandler collects installed apps for SYNC_APPS. For WIFI_LIST and
            // VARIABLE_DEVICE_DATA it only logs a warning.
            type.messageType.collectionHandlerFactory.get(context)
                    .handle(type.messageType.handlerFactory.create(new Pack()));
            // Reports success in every case, since the handler's outcome is not checked.
            return TaskResult.SUCCESS;
        }
    }

    /**
     * Each subclass has a public no-argument constructor that fixes its alarm type.
     */
    public static final class SyncAppsTask extends AlarmTask {
        public SyncAppsTask() {
            super(AlarmType.SYNC_APPS);
        }
    }

    public static final class WifiListTask extends AlarmTask {
        public WifiListTask() {
            super(AlarmType.WIFI_LIST);
        }
    }

    public static final class VariableDeviceDataTask extends AlarmTask {
        public VariableDeviceDataTask() {
            super(AlarmType.VARIABLE_DEVICE_DATA);
        }
    }
}
