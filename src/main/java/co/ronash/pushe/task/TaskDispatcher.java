/*
 * dispatch with a class saves a record of class name, periodic flag and pack under the prefix plus
 * a tag, then hands the tag to the job scheduler or, when that could not be built, to TaskManager
 * with an alarm. runTask later reads the record back by tag, instantiates the class by reflection
 * and runs it, deleting a one-off record unless the result is RESCHEDULE. createIntent and
 * runIntent instead carry class and pack in Intent extras, and dispatch with an instance just runs
 * it on a single background thread.
 */
package co.ronash.pushe.task;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.PreferenceStore;
import co.ronash.pushe.notification.IdGenerator;
import co.ronash.pushe.notification.JsonException;
import co.ronash.pushe.notification.Pack;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.task.options.TaskParams;
import co.ronash.pushe.task.scheduler.TaskScheduler;
import co.ronash.pushe.task.scheduler.jobs.TaskJobScheduler;
import co.ronash.pushe.task.scheduler.store.TaskManager;

import com.evernote.android.job.JobManagerCreateException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks: by class through the job scheduler (or the fallback TaskManager when the job library
 * can't start), in-process objects on a background thread, and tasks a PendingIntent carries.
 * Each scheduled task's class and pack are kept in the preferences under its tag until it is done.
 */
public final class TaskDispatcher {
    /**
     * Prefix for task records in PreferenceStore; dispatch and runTask must build the same key
     * from it.
     */
    private static final String TASK_PREFIX = "$task_";
    public static final String EXTRA_TASK_CLASS = "task_class";
    public static final String EXTRA_TASK_PACK = "task_pack";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed dispatcher.
     */
    private static volatile TaskDispatcher instance;
    private final Context context;
    /**
     * Stays null when the job library fails to start; dispatch then falls back to TaskManager.
     */
    private TaskScheduler scheduler;
    /**
     * A single thread, so in-process tasks run one after another in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskDispatcher(Context context) {
        this.context = context;
        try {
            scheduler = new TaskJobScheduler(context);
        } catch (JobManagerCreateException e) {
            Logger.warning("Job library unavailable, tasks go to the fallback task manager");
        }
    }

    public static TaskDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                if (instance == null) {
                    // Only the application context is kept; contexts passed by later callers are
                    // ignored.
                    instance = new TaskDispatcher(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public final void dispatch(Class<? extends Task> taskClass, Pack pack, TaskParams params) {
        TaskParams.Builder builder = new TaskParams.Builder();
        // Given params are used as they are, and applyDefaults runs on them just as on fresh ones.
        if (params != null)
            builder.params = params;
        builder.applyDefaults();
        // Any positive interval makes the task periodic; zero or less means it runs once.
        boolean periodic = builder.params.intervalMs > 0;
        // a periodic task, or one without data, keeps a single tag per class
        String tag = taskClass.getName();
        // One-off tasks with data get a 10-character random suffix, e.g. MyTask#a1B2c3D4e5, so
        // several can be pending at once; other tasks overwrite the earlier record for their
        // class.
        if (pack != null && !periodic)
            tag += "#" + IdGenerator.generate(10);

        Pack stored = new Pack();
        stored.put("class", taskClass.getName());
        stored.putBoolean("periodic", periodic);
        if (pack != null)
            stored.put("pack", pack);
        // Written before scheduling so the record already exists when the task runs.
        PreferenceStore.getInstance(context).putJson(TASK_PREFIX + tag, stored);

        if (scheduler != null) {
            scheduler.schedule(context, tag, builder.params);
        } else {
            TaskManager.Task task = new TaskManager.Task();
            task.tag = tag;
            task.periodic = periodic;
            // A periodic fallback task waits its interval before the first run; a one-off task
            // waits its delay.
            task.delayMs = periodic ? builder.params.intervalMs : builder.params.delayMs;
            task.networkRequired = builder.params.networkRequired;
            task.computeNextTryTime();
            TaskManager manager = TaskManager.getInstance(context);
            TaskManager.storeTask(manager, task);
            // After the task is stored, the alarm wakes FallbackGcmNetworkManagerReceiver to start
            // due tasks.
            TaskManager.scheduleAlarmFor(manager);
        }
    }

    public final void dispatch(final Task task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs with a null pack and drops the TaskResult, so RESCHEDULE has no effect on
                // this path.
                task.execute(context, null);
            }
        });
    }

    /** An Intent for FallbackGcmTaskRunner that runs the task with the pack when started. */
    public final Intent createIntent(Class<? extends Task> taskClass, Pack pack) {
        Intent intent = new Intent(context, FallbackGcmTaskRunner.class);
        intent.putExtra(EXTRA_TASK_CLASS, taskClass.getName());
        // pack must not be null; it travels as JSON text and runIntent parses it back.
        intent.putExtra(EXTRA_TASK_PACK, pack.toJson().toString());
        return intent;
    }

    public final TaskResult runTask(String tag) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        Pack stored = prefs.getJson(TASK_PREFIX + tag);
        // A missing record, for example one already removed after a one-off run, counts as FAIL.
        if (stored == null) {
            Logger.warning("No task is stored for tag " + tag);
            return TaskResult.FAIL;
        }
        TaskResult result = run(stored.getString("class", null), stored.getPack("pack"));
        // The record stays for periodic tasks and for RESCHEDULE so the next run finds it again;
        // SUCCESS and FAIL both delete a one-off record.
        if (result != TaskResult.RESCHEDULE && !stored.getBoolean("periodic", false))
            prefs.remove(TASK_PREFIX + tag);
        return result;
    }

    /** Runs the task an Intent from createIntent carries. */
    public final TaskResult runIntent(Intent intent) {
        Pack pack = null;
        try {
            // An unreadable pack is only logged; the task still runs with a null pack.
            pack = Pack.fromJson(intent.getStringExtra(EXTRA_TASK_PACK));
        } catch (JsonException e) {
            Logger.warning("Task intent carries no readable pack");
        }
        return run(intent.getStringExtra(EXTRA_TASK_CLASS), pack);
    }

    private TaskResult run(String className, Pack pack) {
        try {
            // The class needs a public no-argument constructor; a null className makes
            // Class.forName throw NullPointerException, caught below.
            Task task = (Task) Class.forName(className).newInstance();
            return task.execute(context, pack);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException
                | ClassCastException | NullPointerException e) {
            Logger.error("Task " + className + " could not be created");
            return TaskResult.FAIL;
        }
    }
}
