/*
 * Reads the scheduled-task rows of one type from _task_table and maps each onto a
 * TaskManager.Task. The constructor only gets the shared DbHelper. Queries run against the public
 * database field, so it must hold an open database before getTasksByType is called.
 */
package co.ronash.pushe.internal.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.task.scheduler.store.TaskManager.Task;

import java.util.ArrayList;
import java.util.List;

public final class TaskDatabase {
    public DbHelper dbHelper;
    public SQLiteDatabase database;

    public TaskDatabase(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    public final List<Task> getTasksByType(int type) {
        Cursor cursor = null;
        List<Task> taskList = new ArrayList();
        String selectTaskByType = "SELECT * FROM _task_table t WHERE t.task_type = " + type;
        try {
            cursor = database.rawQuery(selectTaskByType, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Task task = new Task();
                task.id = cursor.getLong(cursor.getColumnIndex(""));
                task.backOffCount = cursor.getInt(cursor.getColumnIndex("back_off_count"));
                task.taskType = cursor.getInt(cursor.getColumnIndex("task_type"));
                // Delay and next-try time are stored in seconds and turned into milliseconds; for
                // example, 30 becomes 30000.
                task.delayMs = cursor.getLong(cursor.getColumnIndex("task_delay")) * 1000L;
                task.nextTryTime = cursor.getLong(cursor.getColumnIndex("next_try_time")) * 1000L;
                task.tag = cursor.getString(cursor.getColumnIndex("tag"));
                // Flags are stored as integers: 1 means true and any other value means false.
                task.networkRequired = cursor.getInt(cursor.getColumnIndex("network_required")) == 1;
                task.periodic = cursor.getInt(cursor.getColumnIndex("is_periodic")) == 1;
                taskList.add(task);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            return taskList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return taskList;
    }


}
