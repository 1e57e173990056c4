/*
 * Opens history.db at schema version 1. onCreate builds the history table the first time the
 * database is opened, and insertHistoryItem copies a bean's fields into one new row.
 */
package com.dorrobex.scanner.model.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Keeps the scan history in the table history of history.db.
 */
class ResultHistoryDao(context: Context?) : SQLiteOpenHelper(context, "history.db", null, 1) {

    /**
     * SQLite assigns id through AUTOINCREMENT. The other column names match the bean's field
     * names, which insertHistoryItem relies on.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, localPath TEXT, title TEXT," +
                " type INTEGER, result TEXT, time INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun insertHistoryItem(bean: ResultHistoryTableBean) {
        val values = ContentValues()
        values.put("localPath", bean.localPath)
        values.put("title", bean.title)
        values.put("type", bean.type)
        values.put("result", bean.result)
        values.put("time", bean.time)
        // The first use of writableDatabase creates history.db and runs onCreate.
        writableDatabase.insert("history", null, values)
    }
}
