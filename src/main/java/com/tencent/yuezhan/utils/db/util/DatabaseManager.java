/*
 * Keeps one manager per database name and counts opens. Each openDatabase must be matched by one
 * closeDatabase, and the connection closes only when the count returns to zero.
 */
package com.tencent.yuezhan.utils.db.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared connection a database file, opened on first use and closed when the last user closes
 * it.
 */
public class DatabaseManager {

    private static final Map<String, DatabaseManager> instances = new HashMap<String, DatabaseManager>();

    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;
    private int mOpenCounter;

    private DatabaseManager(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    public static synchronized DatabaseManager getInstance(SQLiteOpenHelper helper) {
        // The map is keyed by database name, so a later helper for the same name is ignored and
        // the first one is reused.
        DatabaseManager manager = instances.get(helper.getDatabaseName());
        if (manager == null) {
            manager = new DatabaseManager(helper);
            instances.put(helper.getDatabaseName(), manager);
        }
        return manager;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // Reopens if the connection was closed elsewhere.
        if (mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        // The count is clamped at zero, so an extra close cannot throw later opens off by one.
        if (mOpenCounter <= 0) {
            mOpenCounter = 0;
            if (mDatabase != null) {
                mDatabase.close();
                mDatabase = null;
            }
        }
    }
}
