/*
 * Keeps upstream and notification message records in _upstream_n_notif_table, keyed by gcm_msg_id,
 * as a process-wide singleton. Each insert method first calls hasMessage and returns 0 for an id
 * already stored. Otherwise it inserts with insertOrThrow and returns the new row id, or -1 on an
 * SQL error. retryOutdatedMessages scans rows older than a cutoff, requeues eligible payloads
 * through GcmMessageReceiver and removes them with deleteMessage. getMessage parses a stored
 * payload back into a Pack.
 */
package co.ronash.pushe.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.messaging.GcmMessageReceiver;
import co.ronash.pushe.messaging.UpstreamMessage;
import co.ronash.pushe.notification.CodecUtils;
import co.ronash.pushe.notification.JsonException;
import co.ronash.pushe.notification.Pack;

import java.util.Date;

public class UpstreamMessageDatabase {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UpstreamMessageDatabase instance = null;
    private Context context;
    public SQLiteDatabase database;
    private DbHelper dbHelper;

    private UpstreamMessageDatabase(Context context) {
        // Holding the application context instead of the caller's keeps the singleton from
        // retaining a shorter-lived context.
        this.context = context.getApplicationContext();
        this.dbHelper = DbHelper.getInstance(context);
        openDatabase();
    }

    public static UpstreamMessageDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (UpstreamMessageDatabase.class) {
                if (instance == null) {
                    instance = new UpstreamMessageDatabase(context);
                }
            }
        }
        return instance;
    }

    public static String todayDate() {
        return CodecUtils.formatDate(new Date(), "yyyy-MM-dd");
    }

    /**
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     * or 0 if message is already exists
     */
    public long insertNotificationId(String messageId, int messageType, String messageDate,
                                     long messageTime) {

        // check if message exists
        if (hasMessage(messageId))
            return 0;

        // Here the creation date and time come from the caller, while the other insert methods
        // stamp the current date and time.
        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", messageId);
        values.put("msg_type", messageType);
        values.put("msg_create_date", messageDate);
        values.put("msg_create_time", messageTime);

        try {
            // insertOrThrow reports failures as SQLException, which the catch below turns into -1.
            // The id check covers a -1 return.
            long id = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (id == -1)
                Logger.debug("Inserting notification messageId to android sqlite DB failed.");

            return id;

        } catch (SQLException e) {
            Logger.warning("Error when inserting notification messageId to android sqlite DB: " + e
                    .getMessage(), e);
            return -1;
        }
    }

    public long insertMessage(UpstreamMessage message) {

        // check if message exists
        if (hasMessage(message.messageId))
            return 0;

        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", message.messageId);
        // With no type, msg_type is left out of the values, so the row takes the column's default.
        if (message.getType() != null) {
            values.put("msg_type", message.getType().value);
        }
        values.put("msg_create_date", todayDate());
        // Creation time is epoch milliseconds, the unit that retryOutdatedMessages compares
        // against its cutoff.
        values.put("msg_create_time", new Date().getTime());
        values.put("msg_data", message.getPack().toJson().toString());

        try {
            long id = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (id == -1)
                Logger.debug("Inserting message to android sqlite DB failed.");

            return id;

        } catch (SQLException e) {
            Logger.warning("Inserting message errored: " + e.getMessage(), e);
            return -1;
        }
    }

    public long insertMessageById(Pack message, String messageId) {

        // check if message exists
        if (hasMessage(messageId))
            return 0;

        ContentValues values = new ContentValues();
        values.put("gcm_msg_id", messageId);
        // Rows from this method are always tagged REFACTORED_UPSTREAM, whatever the pack contains.
        values.put("msg_type", UpstreamMessage.Type.REFACTORED_UPSTREAM.value);
        values.put("msg_create_date", todayDate());
        values.put("msg_create_time", new Date().getTime());
        values.put("msg_data", message.toJson().toString());

        try {
            long id = database.insertOrThrow("_upstream_n_notif_table", null, values);
            if (id == -1)
                Logger.debug("Inserting message to android sqlite DB failed.");

            return id;

        } catch (SQLException e) {
            Logger.warning("Inserting message errored: " + e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Opens only when there is no database yet or it has been closed. An SQLException from
     * getWritableDatabase propagates to the caller.
     */
    public void openDatabase() throws SQLException {
        if (database == null || (database != null && !database.isOpen()))
            database = dbHelper.getWritableDatabase();
    }

    /**
     * @param outdated creation time (ms) before which stored upstream messages are queued again
     */
    public void retryOutdatedMessages(long outdated) {
        // Selects rows whose creation time is strictly earlier than outdated, in milliseconds.
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE " +
                "t.msg_create_time < " + outdated;
        Cursor cursor = database.rawQuery(query, null);
        int index = 0;
        LogData logData = new LogData();
        while (cursor.moveToNext()) {
            String message = cursor.getString(cursor.getColumnIndex("msg_data"));
            // Only payloads that contain the Constants.a marker are retried. Before requeueing,
            // the counter under that key is raised by one, starting from 0 if it is absent; for
            // example, a stored 2 is requeued as 3.
            if (message != null && message.contains(Constants.a(""))) {
                try {
                    Pack pack = Pack.fromJson(message);
                    if (pack != null && !pack.isEmpty()) {
                        pack.putInt(Constants.a(""), pack.getInt(Constants.a(""), 0) + 1);
                        GcmMessageReceiver.queueUpstreamMessage(pack, context);
                        // The row is deleted only after the pack is queued. A payload that fails
                        // to parse stays in the table and is read again on the next call.
                        deleteMessage(cursor.getString(cursor.getColumnIndex("gcm_msg_id")));
                        Logger.debug("Retry sending upstream message",
                                new LogData("message", message));
                    }
                } catch (JsonException ignore) {
                }
            }
            // Every scanned row is added to the warning log, whether or not it was retried, and
            // null payloads are included.
            logData.put("msg #" + index, message);
            index++;
        }
        if (index > 0)
            Logger.warning("List and Content of outdated upstream messages: ", logData);
        cursor.close();
    }

    public boolean hasMessage(String messageId) {
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE " +
                "t.gcm_msg_id = ?";
        // String.valueOf turns a null id into the literal text "null", so the query matches rows
        // whose id is that text.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(messageId)});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Returns null when no row matches or the payload does not parse. Only the first matching row
     * is read.
     */
    public Pack getMessage(String messageId) {
        String query = "SELECT * FROM _upstream_n_notif_table t WHERE " +
                "t.gcm_msg_id = ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(messageId)});
        Pack message = null;
        if (cursor.moveToFirst()) {
            String messageString =
                    cursor.getString(cursor.getColumnIndex("msg_data"));
            try {
                message = Pack.fromJson(messageString);
            } catch (Exception ignore) {
            }
        }
        cursor.close();
        return message;

    }

    /**
     * @return the number of deleted rows
     */
    public int deleteMessage(String messageId) {
        String where = "gcm_msg_id = ? ";

        String whereArgs[] = new String[]{messageId};

        int rowsDeleted = database.delete("_upstream_n_notif_table", where, whereArgs);

        // Any count other than one is logged; for example, an unknown id deletes 0 rows.
        if (rowsDeleted != 1) {
            Logger.debug("Removing MessageId=" + messageId + " from android sqlite DB affected " +
                    rowsDeleted + " rows");
        }

        return rowsDeleted;
    }

}
