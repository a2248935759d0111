/*
 * Generic data access for one entity type, driven by reflection. The constructor reads T from the
 * subclass's generic superclass, the table name from @Table, and the key column from the @Id
 * field's @Column. Writes turn @Column fields into ContentValues through setContentValues, and
 * reads turn cursor rows into new T instances through getListFromCursor. Each operation opens the
 * database through DatabaseManager.getInstance(dbHelper).openDatabase() and pairs it with
 * closeDatabase(), except getCursor, which leaves closing to the caller. find, rawQuery,
 * getCursor, insert and update catch exceptions and return an empty list, null or 0 instead.
 */
package com.tencent.yuezhan.utils.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.yuezhan.utils.db.annotation.Column;
import com.tencent.yuezhan.utils.db.annotation.Id;
import com.tencent.yuezhan.utils.db.annotation.Table;
import com.tencent.yuezhan.utils.db.util.DatabaseManager;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * T must be fixed by a subclass, such as new TemplateDAO<User>(helper){} or a named subclass. A
 * direct new TemplateDAO<User>(helper) has no parameterized superclass, so the constructor's cast
 * throws ClassCastException.
 */
public class TemplateDAO<T> {
	private String             TAG    = "TemplateDAO";
    private SQLiteOpenHelper   dbHelper;

    private Class<T>           clazz;
    private String             tableName;
    /** 主键 */
    private String             idColumn;
	private DatabaseManager databaseManager;

    public TemplateDAO(final SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        // getClass() returns the runtime subclass, so its generic superclass TemplateDAO<X> yields
        // X as the first type argument.
        @SuppressWarnings("unchecked")
        final Class<T> tClass =(Class<T>) ((ParameterizedType) getClass()
                .getGenericSuperclass())
                .getActualTypeArguments()[0];
                clazz = tClass;

                if (clazz.isAnnotationPresent(Table.class)) {
                    final Table tableAnnotation = clazz.getAnnotation(Table.class);
                    this.tableName = tableAnnotation.name();
                    mLog("### get tableName =## " + tableAnnotation.name());
                }
                final Field[] clazzFields = clazz.getDeclaredFields();
                for (final Field field : clazzFields) {
                    final Column column = field.getAnnotation(Column.class);
                    // The @Id field must also carry @Column, because column comes from the @Column
                    // lookup above and would be null here otherwise. If several fields carry @Id,
                    // the last one declared wins.
                    if (field.isAnnotationPresent(Id.class)) {
                        mLog("### get idColumn");
                        this.idColumn = column.name();
                    } else if (field.isAnnotationPresent(Column.class)) {
                        mLog("### column name ### " + column.name());
                    }
                }
    }

    private void getListFromCursor(final List<T> list, final Cursor cursor) throws IllegalAccessException,
            InstantiationException {
        while (cursor.moveToNext()) {
            final T t = clazz.newInstance();
            for (final Field field : clazz.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    final Column column = field.getAnnotation(Column.class);
                    field.setAccessible(true);
                    final Class<?> typeClass = field.getType();
                    if (int.class == typeClass || Integer.class == typeClass) {
                        // getColumnIndex returns -1 for a column the cursor lacks, so every
                        // @Column field must be present in the query result.
                        field.set(t, cursor.getInt(cursor.getColumnIndex(column.name())));
                    } else if (String.class == typeClass) {
                        field.set(t, cursor.getString(cursor.getColumnIndex(column.name())));
                    } else if(long.class == typeClass || Long.class == typeClass) {
                        field.set(t, cursor.getLong(cursor.getColumnIndex(column.name())));
                    } else if(float.class == typeClass || Float.class == typeClass) {
                        field.set(t, cursor.getFloat(cursor.getColumnIndex(column.name())));
                    } else if(short.class == typeClass || Short.class == typeClass) {
                        field.set(t, cursor.getShort(cursor.getColumnIndex(column.name())));
                    } else if(double.class == typeClass || Double.class == typeClass) {
                        field.set(t, cursor.getDouble(cursor.getColumnIndex(column.name())));
                    } else if(byte[].class == typeClass) {
                        field.set(t, cursor.getBlob(cursor.getColumnIndex(column.name())));
                    } else if(char.class == typeClass) {
                        // setContentValues stores a char as its one-character toString text, so
                        // only the first character is read back. A null or empty value leaves the
                        // field at its default.
                        final String val = cursor.getString(cursor.getColumnIndex(column.name()));
                        if (val != null && val.length() > 0) {field.set(t, val.charAt(0));}
                    }
                }
            }
            list.add(t);
        }
    }

    private void mLog(final Object msg) {
    }

    private void setContentValues(final T t, final ContentValues cv, final String action) throws IllegalAccessException {
        for (final Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                final Column column = field.getAnnotation(Column.class);
                field.setAccessible(true);
                final Object value = field.get(t);
                if (value != null) {
                    // On insert the key is left out so the database can assign it. On update it is
                    // kept, because update() reads it back from cv.
                    if ("create".equals(action) && field.isAnnotationPresent(Id.class)) {
                        continue;
                    } else {
                        cv.put(column.name(), value.toString());
                    }
                }
            }
        }
    }
    /**
     * 清空数据库
     */
    public void clean() {
    	final SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
    	// Deletes every row whose key is 0 or more, so rows with negative keys remain; this needs
    	// a numeric key.
    	final String whereClause = idColumn + " >= ?";
    	final String[] whereArgs = { Integer.toString(0) };
    	mLog("清空数据库");
        sqLiteDatabase.delete(tableName, whereClause, whereArgs);
        DatabaseManager.getInstance(dbHelper).closeDatabase();
    }

    public void delete(final int id) {
    	final SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
    	final String whereClause = idColumn + " = ?";
    	final String[] whereArgs = { Integer.toString(id) };
    	mLog("delelte where "+whereClause+" " + whereArgs);
    	sqLiteDatabase.delete(tableName, whereClause, whereArgs);
        DatabaseManager.getInstance(dbHelper).closeDatabase();
    }
    /**
     * Same as delete(int), but binds the key text as given, for text keys.
     */
    public void delete(final String uid) {
        final SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
        final String whereClause = idColumn + " = ?";
        final String[] whereArgs = { uid };
        mLog("delelte where "+whereClause+" " + whereArgs);
        sqLiteDatabase.delete(tableName, whereClause, whereArgs);
        DatabaseManager.getInstance(dbHelper).closeDatabase();
    }

    /**
     * All nulls select every column and row of the table, in no set order.
     */
    public List<T> find() {return find(null, null, null, null, null, null, null);}

    /**
     * The arguments go to SQLiteDatabase.query unchanged. On any exception, such as a missing
     * column or an entity that cannot be instantiated, the rows read so far are returned, and the
     * list is never null.
     */
    public List<T> find(final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        final List<T> list = new ArrayList<T>();
        Cursor cursor = null;
    	SQLiteDatabase sqLiteDatabase = null;
        try {
        	sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
        	mLog(" find table name ##  " + this.tableName);
            cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            getListFromCursor(list, cursor);
        } catch (final Exception e) {   
        } finally {
            if (cursor != null) {cursor.close();}
            // The database is released only if it was opened, which keeps opens and closes paired.
            if (sqLiteDatabase != null) {DatabaseManager.getInstance(dbHelper).closeDatabase();}
        }
        return list;
    }

    public T get(final int id) {
        // Returns the first row whose key equals id, or null when nothing matches or the query
        // fails.
        final List<T> list =  find(null, idColumn + " = ?", new String[] { Integer.toString(id) }, null, null, null, null);
        if (list != null && list.size() > 0) {return list.get(0);}
        return null;
    }

    public Cursor getCursor() {return getCursor(null, null, null, null, null, null, null);}

    /**
     * Leaves the database open: the caller must close the returned cursor and then call
     * DatabaseManager.getInstance(dbHelper).closeDatabase(), as getIndexById does. Returns null if
     * the query throws.
     */
    public Cursor getCursor(final String[] columns, final String selection, final String[] selectionArgs, final String groupBy, final String having, final String orderBy, final String limit) {
        Cursor cursor = null;
        try {
        	final SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
            cursor = sqLiteDatabase.query(tableName, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
        } catch (final Exception e) {
        }
        return cursor;
    }
    public int getIndexById(final String colName , final String id){
    	int index = -1;
    	// colName becomes part of the SQL text, so it must be a real column name, while id is
    	// bound as a parameter. For example, ("uid","42") runs uid=? with 42. The result is the
    	// _id of the first match, whatever idColumn is, or -1 when nothing matches.
    	final Cursor cursor = getCursor(null, colName + "=?", new String[]{id}, null, null, null, null);
        if(cursor != null){if(cursor.moveToNext()){
	    	index=(cursor.getInt(cursor.getColumnIndex("_id")));
	        }
        }
        if(cursor != null)cursor.close();
        // Closes the database that getCursor left open.
        DatabaseManager.getInstance(dbHelper).closeDatabase();
        return index;
	}
    
    public int getIndexById(final String colName , final String id, final String condition, final String value){
    	int index = -1;
    	// Same lookup with a second equality. For example, ("uid","42","type","1") runs uid=? AND
    	// type=? with 42 and 1.
    	final Cursor cursor = getCursor(null, colName + "=? AND " + condition +"=? ", new String[]{id, value}, null, null, null, null);
        if(cursor != null){if(cursor.moveToNext()){
	    	index=(cursor.getInt(cursor.getColumnIndex("_id")));
	        }
        }
        if(cursor != null)cursor.close();
        DatabaseManager.getInstance(dbHelper).closeDatabase();
        return index;
	}

    public long insert(final T t) {
		mLog("#######inserting"+t.toString()+"########");
		SQLiteDatabase sqLiteDatabase = null;
		try {
		    sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
		    final ContentValues cv = new ContentValues();
		    setContentValues(t, cv, "create");
		    // Returns the new row id, or -1 if SQLite rejects the row. The finally block still
		    // closes the database after this return.
		    return sqLiteDatabase.insert(tableName, null, cv);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
		    if (sqLiteDatabase != null) {DatabaseManager.getInstance(dbHelper).closeDatabase();}
		}
		// Reached only after an exception, so 0 also means failure.
		return 0;
    }
    
    /**用于执行update insert select等语句,返回集合*/
    public List<T> rawQuery(final String sql, final String[] selectionArgs) {
        // Each result row is mapped into a T, so the SQL must return columns named like the
        // @Column fields. A statement that returns no rows gives an empty list.
        final List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
        	sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
            cursor = sqLiteDatabase.rawQuery(sql, selectionArgs);
            getListFromCursor(list, cursor);
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {cursor.close();}
        	if (sqLiteDatabase != null) {DatabaseManager.getInstance(dbHelper).closeDatabase();}
        }
        return list;
    }

    public int update(final T t) {
        int result = 0;
        mLog("update by " + idColumn);
        SQLiteDatabase sqLiteDatabase = null;
        try {
        	sqLiteDatabase = DatabaseManager.getInstance(dbHelper).openDatabase();
            final ContentValues cv = new ContentValues();
            setContentValues(t, cv, "update");
            final String whereClause = idColumn + " = ?";
            // The key must be a non-null @Column field whose text parses as an int; otherwise the
            // exception is caught and 0 is returned. For example, key 15 is stored as "15" and
            // gives whereArgs {"15"}.
            final int id = Integer.parseInt(cv.get(idColumn).toString());
            // Removed so the SET clause does not rewrite the key itself.
            cv.remove(idColumn);
            mLog("id:" + id);
            mLog("where:" + whereClause);
            final String[] whereArgs = { Integer.toString(id) };
            // result is the number of rows changed, which is 0 when no row has that key.
            result = sqLiteDatabase.update(tableName, cv, whereClause, whereArgs);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
        	if (sqLiteDatabase != null) {DatabaseManager.getInstance(dbHelper).closeDatabase();}
        }
        mLog("update result: " + result);
        return result;
    }
}
