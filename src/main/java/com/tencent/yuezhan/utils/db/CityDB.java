/*
 * Opens a read-only SQLite file at the given path and maps rows of the city table to City objects.
 * It returns either all rows sorted or one row by exact name, and callers close it when done.
 */
package com.tencent.yuezhan.utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.yuezhan.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundled city list, read only: table city (province, name, number, pinyin, initials).
 */
public class CityDB {

    private static final String QUERY = "SELECT province, name, number, pinyin, initials FROM city";
    private final SQLiteDatabase db;

    public CityDB(Context context, String path) {
        // openDatabase throws when the file cannot be opened, so db is set once construction
        // succeeds.
        db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (isOpen()) {
            db.close();
        }
    }

    private List<City> query(String sql, String[] args) {
        List<City> list = new ArrayList<City>();
        Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // The arguments follow QUERY's column order: province, name, number, pinyin,
                // initials.
                list.add(new City(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<City> getAllCity() {
        return query(QUERY + " ORDER BY initials, pinyin", null);
    }

    public City getCity(String name) {
        List<City> list = query(QUERY + " WHERE name = ?", new String[]{name});
        // A duplicate name returns the first row; no match gives null.
        return list.isEmpty() ? null : list.get(0);
    }
}
