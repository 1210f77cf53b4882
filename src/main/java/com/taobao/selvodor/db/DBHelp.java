/*
 * Defines the low-level database access that a DBSyncOperation delegates to: opening and closing,
 * raw inserts and updates, batched and single SQL statements, and typed queries.
 */
package com.taobao.selvodor.db;

import android.content.ContentValues;

import java.util.List;

public interface DBHelp {
    void onUpgradeTable(Class table, int newVersion, int oldVersion);

    /**
     * Operation codes for DBAsyncTask, spaced by 200 so they never collide with the 0 to 21 codes
     * of DBSyncOperation.
     */
    int OPEN = 200;
    int CLOSE = 400;
    int EXEC_UPDATE_BRANCH = 600;
    int EXEC_UPDATE = 800;
    int EXEC_QUERY = 1000;
    int EXEC_QUERY_ONE = 1200;

    void open();

    void close();

    long execInsert(String table, ContentValues values);

    int execUpdate(String table, ContentValues values, String whereClause);

    Boolean execUpdateBranch(List<String> sql);

    Boolean execUpdate(String sql);

    <T> List<T> execQuery(String sql, Class<T> clazz);

    <T> T execQueryOne(String sql, Class<T> clazz);
}
