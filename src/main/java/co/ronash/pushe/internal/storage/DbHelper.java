/*
 * Opens one SQLite file at schema version 1 and creates three tables on first open: collected
 * data, upstream messages and tasks. All callers share a single lazily created instance.
 */
package co.ronash.pushe.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database behind CollectionDatabase, UpstreamMessageDatabase and TaskDatabase.
 */
public final class DbHelper extends SQLiteOpenHelper {
    /**
     * The field is volatile so the double-checked lock in getInstance publishes a fully built
     * helper.
     */
    private static volatile DbHelper instance;

    private DbHelper(Context context) {
        super(context, "co.ronash.pushe.db", null, 1);
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton holds no Activity alive.
                    instance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE _collection_data (col_json TEXT, col_type TEXT)");
        db.execSQL("CREATE TABLE _upstream_n_notif_table (gcm_msg_id TEXT, msg_type INTEGER, "
                + "msg_create_date TEXT, msg_create_time INTEGER, msg_data TEXT)");
        db.execSQL("CREATE TABLE _task_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "network_required INTEGER, is_periodic INTEGER, next_try_time INTEGER, "
                + "back_off_count INTEGER, task_delay INTEGER, tag TEXT, task_type INTEGER, created_at TEXT)");
    }

    /**
     * The version is fixed at 1 in the constructor, so this empty method is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
