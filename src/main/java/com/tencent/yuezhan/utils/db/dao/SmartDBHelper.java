/*
 * An SQLiteOpenHelper that builds its schema from the given entity classes. Android calls onCreate
 * when the database is first created. It calls onUpgrade when the version rises, and that method
 * hands the same classes to dropTablesByClasses and then reruns onCreate.
 */
package com.tencent.yuezhan.utils.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.yuezhan.utils.db.util.TableHelper;

/**智能的DBHelper,自动读取实体类字段创建表*/
public class SmartDBHelper extends SQLiteOpenHelper {
    private Class<?>[] modelClasses;

    public SmartDBHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version, final Class<?>[] modelClasses) {
        super(context, name, factory, version);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        TableHelper.createTablesByClasses(db, modelClasses);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        TableHelper.dropTablesByClasses(db, modelClasses);
        onCreate(db);
    }
}
