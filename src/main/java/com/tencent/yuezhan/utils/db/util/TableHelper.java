/*
 * Builds CREATE TABLE statements by reflection from each class's declared @Column fields and runs
 * one per class; dropping works the same way with DROP TABLE IF EXISTS. A class without @Table
 * makes getAnnotation return null, and the call throws.
 */
package com.tencent.yuezhan.utils.db.util;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.yuezhan.utils.db.annotation.Column;
import com.tencent.yuezhan.utils.db.annotation.Id;
import com.tencent.yuezhan.utils.db.annotation.Table;
import com.tencent.yuezhan.utils.db.annotation.Unique;

import java.lang.reflect.Field;

/**
 * Tables from the @Table, @Column, @Id and @Unique annotations of the model classes.
 */
public class TableHelper {

    public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            db.execSQL(createSql(clazz));
        }
    }

    public static void dropTablesByClasses(SQLiteDatabase db, Class<?>[] classes) {
        for (Class<?> clazz : classes) {
            db.execSQL("DROP TABLE IF EXISTS " + clazz.getAnnotation(Table.class).name());
        }
    }

    static String createSql(Class<?> clazz) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(clazz.getAnnotation(Table.class).name()).append(" (");
        boolean first = true;
        // getDeclaredFields leaves out inherited fields and has no guaranteed order, so column
        // order can vary.
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(column.name()).append(' ');
            // @Id wins over the declared type; any type other than "Integer" becomes TEXT.
            if (field.isAnnotationPresent(Id.class)) {
                sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if ("Integer".equals(column.type())) {
                sb.append("INTEGER");
            } else {
                sb.append("TEXT");
            }
            if (field.isAnnotationPresent(Unique.class)) {
                sb.append(" UNIQUE");
            }
        }
        // For example, an @Id id and a @Unique name in table t give CREATE TABLE IF NOT EXISTS t
        // (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE).
        return sb.append(')').toString();
    }
}
