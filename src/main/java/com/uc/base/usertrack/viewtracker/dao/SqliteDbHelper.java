/*
 * Wraps one SQLiteDatabase that is opened lazily, read-only, from a stored file path and is read
 * one row at a time. query and rawQuery open the database with the stored path on first use, run
 * their statement, and copy the first row into a map from column name to string value. They always
 * hand the cursor to IOUtil.safeClose in a finally block. setDatabasePath swaps the path and
 * closes any open handle, so the next query reopens at the new location. openDatabase and
 * setDatabasePath are synchronized, while the query methods, isOpen and closeDatabase are not.
 */
package com.uc.base.usertrack.viewtracker.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.uc.common.util.io.IOUtil;

import java.util.HashMap;
import java.util.Map;

public class SqliteDbHelper {
    /**
     * Null until openDatabase obtains a handle, and set back to null by closeDatabase; isOpen
     * requires both a non-null value and an open handle.
     */
    private SQLiteDatabase mDb;
    /**
     * Path used by the lazy open in both query methods; with the no-argument constructor it stays
     * null, and openDatabase treats null as empty, so queries return null until a path is
     * supplied.
     */
    private String mDbFilePath;

    public SqliteDbHelper() {
        this.mDb = null;
    }

    public SqliteDbHelper(String dbPath) {
        this.mDb = null;
        this.mDbFilePath = dbPath;
    }

    /**
     * Returns true only when an open handle was actually closed; it returns false when nothing was
     * open or close threw. Clearing the field afterwards makes isOpen report false.
     */
    public boolean closeDatabase() {
        if (!isOpen()) {
            return false;
        }
        try {
            this.mDb.close();
            this.mDb = null;
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Releases a still-open handle when the helper is garbage-collected.
     */
    @Override
    public void finalize() throws Throwable {
        closeDatabase();
    }

    /**
     * Runs the query and returns the first row as a column-name to value map,
     * or null when there is no row.
     */
    public Map<String, String> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        boolean isOpen = isOpen();
        HashMap<String, String> map = null;
        // A failed open returns null, the same as a query with no rows, so callers cannot tell the
        // two apart; an exception thrown by SQLiteDatabase.openDatabase is raised outside the try
        // below and reaches the caller.
        if (!isOpen && !openDatabase(this.mDbFilePath)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = this.mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            // Only the first row is read and any further rows are ignored; every value is fetched
            // with getString, and a repeated column name keeps the later column's value in the
            // map.
            if (cursor != null && cursor.getCount() > 0) {
                map = new HashMap<>();
                cursor.moveToFirst();
                int columnCount = cursor.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.safeClose(cursor);
        }
        return map;
    }

    /**
     * Runs the raw SQL and returns the first row as a column-name to value map,
     * or null when there is no row.
     */
    public Map<String, String> rawQuery(String sql, String[] selectionArgs) {
        boolean isOpen = isOpen();
        HashMap<String, String> map = null;
        if (!isOpen && !openDatabase(this.mDbFilePath)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // selectionArgs are bound to the ? placeholders in sql in order.
            cursor = this.mDb.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int columnCount = cursor.getColumnCount();
                map = new HashMap<>();
                for (int i = 0; i < columnCount; i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.safeClose(cursor);
        }
        return map;
    }

    /**
     * A null or empty path, or the path already stored, changes nothing; otherwise the open handle
     * is closed first so the next query reopens at the new path instead of reading the old file.
     */
    public synchronized void setDatabasePath(String path) {
        if (!TextUtils.isEmpty(path) && !path.equals(this.mDbFilePath)) {
            if (isOpen()) {
                closeDatabase();
            }
            this.mDbFilePath = path;
        }
    }

    public boolean isOpen() {
        SQLiteDatabase db = this.mDb;
        return db != null && db.isOpen();
    }

    /**
     * With "a" stored and open, openDatabase("a") returns true without reopening; with "a" closed
     * it reopens "a"; openDatabase("b") stores "b" and opens it, replacing mDb with the new
     * handle.
     */
    public synchronized boolean openDatabase(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.equals(this.mDbFilePath)) {
            if (isOpen()) {
                return true;
            }
        } else {
            this.mDbFilePath = path;
        }
        // flags 1: open read-only
        SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(path, null, 1);
        if (openDatabase != null) {
            this.mDb = openDatabase;
        }
        // Reads the field again, so the result reflects the handle now stored even if the open
        // call returned null.
        SQLiteDatabase db = this.mDb;
        return db != null && db.isOpen();
    }
}
