/*
 * Keeps a fallback task queue both in SQLite and in memory, split into three tag-keyed TaskStore
 * maps: tasks that need network, tasks that do not, and pending tasks. storeTask files a task into
 * one of the first two stores. processTasks moves each due task into the pending store and starts
 * FallbackGcmTaskRunner with that task's tag. getTask finds pending tasks and removeTask deletes
 * them. One singleton guards these steps with its own lock, and it holds a 15-minute repeating
 * alarm aimed at FallbackGcmNetworkManagerReceiver only while tasks are still waiting.
 */
package co.ronash.pushe.task.scheduler.store;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.storage.TaskDatabase;
import co.ronash.pushe.internal.storage.TaskType;
import co.ronash.pushe.notification.CodecUtils;
import co.ronash.pushe.notification.PermissionUtils;
import co.ronash.pushe.receiver.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskManager {
    private Context context;
    private TaskStore noNetworkTasks;
    private TaskStore networkTasks;
    /**
     * Holds tasks already handed to the runner service; only this store is searched by getTask.
     */
    private TaskStore pendingTasks;
    private TaskDatabase taskDatabase;
    /**
     * Volatile so that the double-checked locking in getInstance never exposes an instance that is
     * only half built.
     */
    private static volatile TaskManager instance = null;
    /**
     * A non-null value means this instance has set the repeating alarm; it is cleared again when
     * the alarm is cancelled.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    /**
     * Wall-clock time of the last processTasks run that was not skipped, used for the debounce.
     */
    private long lastRunTime;

    /**
     * Opens the database for writing if it is not already open, then loads each store from the
     * rows whose task_type matches that store.
     */
    private TaskManager(Context context) {
        this.context = context;
        if (this.taskDatabase == null) {
            this.taskDatabase = new TaskDatabase(context);
        }
        if (this.taskDatabase.database == null || !this.taskDatabase.database.isOpen()) {
            this.taskDatabase.database = this.taskDatabase.dbHelper.getWritableDatabase();
        }

        this.networkTasks = new TaskStore(this.taskDatabase.getTasksByType(TaskType.DB_TASK_TYPE_NETWORK.value));
        this.noNetworkTasks = new TaskStore(this.taskDatabase.getTasksByType(TaskType.DB_TASK_TYPE_NONE_NETWORK.value));
        this.pendingTasks = new TaskStore(this.taskDatabase.getTasksByType(TaskType.DB_TASK_TYPE_PENDING.value));
    }

    synchronized public void processTasks() {
        long currentTimeMillis = new Date().getTime();

        // debounce
        if (currentTimeMillis - lastRunTime < 500) {
            return;
        }
        lastRunTime = currentTimeMillis;

        // Without permission to read network state, the network is assumed to be up.
        boolean hasNet = true;
        if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            hasNet = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        // Tasks that need no network are dispatched whatever the connection state.
        dispatchReadyTasks(noNetworkTasks);
        noNetworkTasks.persistTasks();

        if (hasNet) {
            dispatchReadyTasks(networkTasks);
            networkTasks.persistTasks();
        }

        // Pending tasks are not counted, so the alarm is dropped once both waiting stores are
        // empty.
        if (networkTasks.size() + noNetworkTasks.size() > 0) {
            scheduleAlarm();
        } else {
            if (alarmIntent != null) {
                if (alarmManager == null)
                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(alarmIntent);
                alarmIntent = null;
            }
        }
    }

    /**
     * Returns null for a tag that is unknown or still waiting, because only pending tasks are
     * looked up.
     */
    public synchronized Task getTask(String tag) {
        return pendingTasks.tasks.get(tag);
    }

    synchronized private void dispatchReadyTasks(TaskStore taskStore) {
        long currentTimeMillis = new Date().getTime();
        // Due tasks are gathered first because removeFromStore changes the map being iterated.
        ArrayList<Task> readyTasks = new ArrayList<>();
        for (Task task : taskStore) {
            if (task.nextTryTime <= currentTimeMillis) {
                readyTasks.add(task);
            }
        }
        for (Task task : readyTasks) {
            // The old row is deleted by id, but the task keeps that stale id. persistTasks on the
            // pending store therefore finds no matching row, inserts a new pending row and stores
            // the new id.
            removeFromStore(task);
            addPendingTask(task);
            Intent taskReadyIntent = new Intent(context, FallbackGcmTaskRunner.class);
            taskReadyIntent.setAction("co.ronash.pushe.ACTION_TASK_READY");
            taskReadyIntent.putExtra("task_tag", task.tag);
            context.startService(taskReadyIntent);
        }
    }

    /**
     * The task type is set before persisting so that the inserted row lands in the right store on
     * reload. A task whose tag is already present replaces that map entry.
     */
    synchronized private void storeTask(Task task) {
        if (task.networkRequired) {
            task.taskType = TaskType.DB_TASK_TYPE_NETWORK.value;
            networkTasks.addTask(task);
            networkTasks.persistTasks();
        } else {
            task.taskType = TaskType.DB_TASK_TYPE_NONE_NETWORK.value;
            noNetworkTasks.addTask(task);
            noNetworkTasks.persistTasks();
        }
    }

    /**
     * Picks the store by networkRequired, which is the same choice storeTask made.
     */
    synchronized private void removeFromStore(Task task) {
        if (task.networkRequired) {
            networkTasks.removeTask(task);
        } else {
            noNetworkTasks.removeTask(task);
        }
    }

    synchronized private void addPendingTask(Task task) {
        task.taskType = TaskType.DB_TASK_TYPE_PENDING.value;
        pendingTasks.addTask(task);
        pendingTasks.persistTasks();
    }

    /**
     * The context from the first call is kept for the lifetime of the singleton; contexts passed
     * later are ignored.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null)
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        return instance;
    }

    public static void scheduleAlarmFor(TaskManager manager) {
        manager.scheduleAlarm();
    }

    public static void removeTask(TaskManager manager, Task task) {
        manager.removePendingTask(task);
    }

    public static void storeTask(TaskManager manager, Task task) {
        manager.storeTask(task);
    }

    /**
     * The row is deleted inside removeTask, and the persist that follows only inserts tasks that
     * have no row yet.
     */
    synchronized private void removePendingTask(Task task) {
        pendingTasks.removeTask(task);
        pendingTasks.persistTasks();
    }

    /**
     * Returns null if getInstance has never been called.
     */
    public static TaskManager peekInstance() {
        return instance;
    }

    /**
     * Does nothing while alarmIntent is set, so repeated calls never stack alarms.
     */
    private void scheduleAlarm() {
        if (alarmIntent == null) {
            if (alarmManager == null)
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent willBeFired = new Intent(context, FallbackGcmNetworkManagerReceiver.class);
            willBeFired.setAction("co.ronash.pushe.CHECK_TASKS");

            // check the stored tasks every 15 minutes
            alarmIntent = PendingIntent.getBroadcast(context, 51729, willBeFired, PendingIntent.FLAG_UPDATE_CURRENT);
            // ELAPSED_REALTIME does not wake the device, and the first firing comes one interval
            // from now.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
        }
    }

    public static final class Task {
        public long id;
        public String tag;
        /**
         * Epoch milliseconds in memory; it is written to the database in seconds.
         */
        public long nextTryTime;
        public long delayMs;
        public int backOffCount;
        public boolean networkRequired;
        public boolean periodic;
        public int taskType;

        /**
         * With backOffCount 0 the next try is now plus delayMs. With backOffCount 3 it is now plus
         * 2000 + 8 × 1000, which is 10000 ms.
         */
        public final void computeNextTryTime() {
            if (this.backOffCount == 0) {
                this.nextTryTime = new Date().getTime() + this.delayMs;
            } else {
                // exponential back-off: 2s plus 2^count seconds
                this.nextTryTime = new Date().getTime() + (2000L + ((int) Math.pow(2.0d, this.backOffCount) * 1000));
            }
        }
    }

    /**
     * An in-memory map keyed by tag, mirrored to _task_table through the outer manager's database.
     */
    private final class TaskStore implements Iterable<Task> {

        /**
         * A null list gives an empty store, and if the list holds two tasks with the same tag, the
         * later one wins.
         */
        public TaskStore(List<Task> tasks) {
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    addTask(tasks.get(i));
                }
            }
        }

        /**
         * The field initializer runs before the constructor body, so the map is ready when the
         * constructor's addTask calls run.
         */
        Map<String, Task> tasks = new HashMap<>();

        public final void addTask(Task t) {
            tasks.put(t.tag, t);
        }

        /**
         * Deletes the row by id. A task that was never inserted, or whose insert failed, matches
         * no row and only logs.
         */
        public final void removeTask(Task t) {
            tasks.remove(t.tag);
            String[] args = {String.valueOf(t.id)};
            if (taskDatabase.database.delete("_task_table", "_id = ? ", args) != 1) {
                Logger.debug("Removing single task from android sqlite DB affected 0 row or more than 1 rows");
            }
        }

        /**
         * Inserts each task whose id has no row yet. Rows that already exist are never updated, so
         * changes such as a new nextTryTime are not written back.
         */
        public final void persistTasks() {
            for (Task t : tasks.values()) {
                long id;
                if (t == null) {
                    Logger.error("The task passed to insertTask was null.");
                    id = 0L;
                } else {
                    // only tasks not yet in the table are inserted
                    String query = "SELECT * FROM _task_table t WHERE t._id = " + t.id;
                    Cursor cursor = taskDatabase.database.rawQuery(query, null);
                    boolean exists = cursor.moveToFirst();
                    cursor.close();
                    if (exists) {
                        id = t.id;
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("network_required", t.networkRequired);
                        values.put("is_periodic", t.periodic);
                        // Stored in seconds, so 90500 ms becomes 90.
                        values.put("next_try_time", t.nextTryTime / 1000L);
                        values.put("back_off_count", t.backOffCount);
                        values.put("task_delay", t.delayMs / 1000L);
                        values.put("tag", t.tag);
                        values.put("task_type", t.taskType);
                        values.put("created_at", CodecUtils.formatDate(new Date(), "yyyy-MM-dd kk:mm:ss"));
                        id = taskDatabase.database.insert("_task_table", null, values);
                        if (id == -1L) {
                            Logger.error("Inserting single task to android sqlite DB failed.");
                        }
                    }
                }
                // On a failed insert the id becomes -1, and a null entry leaves id 0.
                t.id = id;
            }
        }

        public final int size() {
            return tasks.size();
        }

        @Override
        public final Iterator<Task> iterator() {
            return tasks.values().iterator();
        }
    }
}
