package ir.belvivia.inet.persistance

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

internal class TasksManagerDBOpenHelper
// Constructor
(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    // The downloads id is a plain INTEGER PRIMARY KEY supplied by callers. The uploads id
    // autoincrements, and upload_id is NOT NULL UNIQUE, which the update-or-insert logic relies
    // on.
    override fun onCreate(db: SQLiteDatabase) {
        // SQL command to create DB tables.
        val downTableQuery = String.format("(%s INTEGER PRIMARY KEY, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR )"
                , "id", "remote_id", "title", "download_url", "path"
                , "channel_name", "thumbnail", "description", "channel_id", "owner_id", "owner_name")
        db.execSQL("CREATE TABLE IF NOT EXISTS downloads" + downTableQuery)
        val upTableQuery = String.format("(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s VARCHAR NOT NULL UNIQUE, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s BIGINT, %s VARCHAR, %s VARCHAR, %s VARCHAR, %s INTEGER, %s BIGINT )"
                , "id", "upload_id", "title", "downloadUrl", "path"
                , "total_size", "channelName", "thumbnail", "description", "status", "upload_start_index")
        db.execSQL("CREATE TABLE IF NOT EXISTS uploads" + upTableQuery)

    }

    // An upgrade keeps the old table definitions and only empties both tables. A schema change in
    // onCreate therefore never reaches existing installs, because CREATE TABLE IF NOT EXISTS skips
    // tables that are already present.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d(javaClass.simpleName, "Upgrading tasks database.")

        // Clear all rows of both tables
        db.delete("downloads", null, null)
        db.delete("uploads", null, null)

    }

    companion object {

        /**
         * Name of the database. This is the filename.
         */
        private var DATABASE_NAME = "tasksmanager.db"

        /**
         * Version of the database schema.
         * If you make any change to the schema of the database, increment the database version.
         */
        private var DATABASE_VERSION = 1
    }


}
