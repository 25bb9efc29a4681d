/*
 * A SQLite helper holding one events table. getInstance keeps one process-wide helper tied to the
 * application context. Its single EventDao writes through the writable database and reads through
 * the readable one, and every event is kept with an autoincrement id.
 */
package com.calvomex.insights.localrespository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local store of posted events. */
class AppDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "calvomex_insights.db", null, 1) {

    /**
     * Mirrors the table's columns except id.
     */
    data class Event(
        val name: String, val value: String, val type: String, val page: String,
        val campaignInstanceId: String?, val time: Long
    )

    inner class EventDao {
        /**
         * A null campaign id is stored as SQL NULL. SQLiteDatabase.insert returns the new row id,
         * or -1 on error.
         */
        fun insert(event: Event): Long = writableDatabase.insert("events", null, ContentValues().apply {
            put("name", event.name)
            put("value", event.value)
            put("type", event.type)
            put("page", event.page)
            put("campaign_instance_id", event.campaignInstanceId)
            put("time", event.time)
        })

        /**
         * Because AUTOINCREMENT ids only grow, ordering by id returns events in the order they
         * were inserted.
         */
        fun getEventsByName(name: String): List<Event> = readableDatabase.rawQuery(
            "SELECT name, value, type, page, campaign_instance_id, time FROM events WHERE name = ? ORDER BY id",
            arrayOf(name)
        ).use { c ->
            List(c.count) {
                c.moveToNext()
                Event(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getLong(5))
            }
        }
    }

    private val dao = EventDao()

    fun eventDao(): EventDao = dao

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, value TEXT NOT NULL," +
                " type TEXT NOT NULL, page TEXT NOT NULL, campaign_instance_id TEXT, time INTEGER NOT NULL)"
        )
    }

    // Only version 1 exists; a later version starts the table afresh.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Dropping the table discards every stored event.
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    companion object {
        /**
         * Guarded only through the synchronized getInstance.
         */
        private var instance: AppDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppDatabase =
            instance ?: AppDatabase(context.applicationContext).also { instance = it }
    }
}
