/*
 * Stores JSON items in the _collection_data SQLite table under a type string and reads them back
 * grouped by that type. The constructor gets a writable database from the shared DbHelper.
 * insertCollection writes one row per array element inside a single transaction and adds each
 * stored row's byte length to a running total in PreferenceStore. getCollections rebuilds a map
 * from type to JsonArray, turning each row back into a Pack where its text parses.
 */
package co.ronash.pushe.internal.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.notification.JsonArray;
import co.ronash.pushe.notification.JsonException;
import co.ronash.pushe.notification.Pack;

import java.util.HashMap;
import java.util.Map;

public final class CollectionDatabase {
    public SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    public CollectionDatabase(Context context) {
        this.dbHelper = DbHelper.getInstance(context);
        this.context = context;
        // On a new instance the field is still null, so this branch runs and each
        // CollectionDatabase fetches the writable database once, in its constructor.
        if (database == null || (database != null && !database.isOpen())) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * insert each item of the json collection under the given type
     *
     * @param collection data collection want to be inserted
     * @param colType    collection data type
     * @return 0 if collection is null, otherwise 1
     */
    public long insertCollection(JsonArray collection, String colType) {
        if (collection == null)
            return 0;

        // All inserts share one transaction and commit together. A failed insert is only logged,
        // and setTransactionSuccessful is still reached, so it does not roll back the other rows.
        database.beginTransaction();
        for (int i = 0; i < collection.size(); i++) {
            String data;
            // An element that is not an object with toJson throws ClassCastException and is stored
            // as its plain string form instead.
            try {
                data = collection.get(i).toJson().toString();
            } catch (ClassCastException e) {
                data = collection.getString(i);
            }
            ContentValues values = new ContentValues();
            values.put("col_json", data);
            values.put("col_type", colType);
            long id = database.insert("_collection_data", null, values);
            if (id == -1) {
                Logger.warning("Insert Transaction: Inserting data to CollectionDB failed.",
                        new LogData("collection-type", colType, "Data", data));
            } else {
                // Only rows that were inserted count toward the size total, measured with getBytes
                // in the platform default charset; for example, "abc" adds 3.
                addTotalSize(data.getBytes().length);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        // Returns 1 for any non-null collection, even if every insert failed.
        return 1;
    }

    /**
     * get all Collection data from database
     *
     * @return collection data grouped by type, empty map will be returned if data not found
     */
    public Map<String, JsonArray> getCollections() {
        String query = "select * from _collection_data";
        Cursor cursor = database.rawQuery(query, null);
        Map<String, JsonArray> map = new HashMap<>();
        try {
            // No rows means moveToFirst returns false, and an empty map is returned.
            if (!cursor.moveToFirst()) {
                //empty collections
                return map;
            }
            for (int i = 0; i < cursor.getCount(); i++) {
                String colJson = cursor.getString(cursor.getColumnIndex("col_json"));
                String colType = cursor.getString(cursor.getColumnIndex("col_type"));
                // The first row of a type creates its array, and later rows append to it in cursor
                // order.
                if (!map.containsKey(colType)) {
                    map.put(colType, new JsonArray());
                }
                try {
                    // A row whose text is not valid Pack JSON is added back as a raw string,
                    // matching the string fallback in insertCollection.
                    Pack pack = Pack.fromJson(colJson);
                    map.get(colType).add(pack);
                } catch (JsonException e) {
                    map.get(colType).add(colJson);
                }
                cursor.moveToNext();
            }

        } finally {
            cursor.close();
        }
        return map;

    }

    /**
     * Reads the stored total, adds size and writes it back; for example, a stored 100 plus a
     * 25-byte row leaves 125. The write goes through apply.
     */
    public void addTotalSize(int size) {
        int total = PreferenceStore.getInstance(context).getInt("_$_sch_total_size", 0);
        PreferenceStore.getInstance(context).putInt("_$_sch_total_size", total + size);
    }

}
