/*
 * Runs SQL against one SQLite database for the DBHelp contract. Each exec and query method opens
 * the connection at its start and closes it in a finally block at its end. Writes go through
 * ContentValues or raw SQL strings. Reads run a raw query and turn each row into a fastjson object
 * keyed by column name, which is then parsed into the caller's class. In the exec and query
 * methods, failures are logged and turned into fallback results (-1, false, an empty list or null)
 * instead of being thrown. Table upgrades are handed to an optional listener.
 */
package com.taobao.selvodor.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briretec.client.ahstorage.AHBaseStorage;
import com.taobao.selvodor.db.DBHelp;
import com.taobao.diandian.util.AHLog;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDBHelper extends SQLiteOpenHelper implements DBHelp {

    private static final String TAG = "SQLiteDatabase";
    /**
     * Connection shared by every exec and query method. open() replaces it with a fresh writable
     * handle whenever it is null or closed, which is the usual case after the previous call's
     * close().
     */
    private SQLiteDatabase db;

    /**
     * Optional; while null, onUpgradeTable does nothing.
     */
    private OnUpgradeTableListener onUpgradeTableListener;

    /**
     * Passes a null CursorFactory so SQLiteOpenHelper uses its default cursors; version is the
     * number SQLiteOpenHelper compares with the stored one to decide whether onUpgrade runs.
     */
    public SQLiteDBHelper(Context context, String name, int version, List<Class> tableClassList){
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }


    /**
     * 更新表，交由监听器处理
     */
    @Override
    public void onUpgradeTable(Class clz, int oldVersion, int newVersion) {
        if (onUpgradeTableListener != null) {
            onUpgradeTableListener.onUpgradeTable(clz, oldVersion, newVersion);
        }
    }

    /**
     * Receives the entity class and the old and new schema versions; what happens to the table is
     * left entirely to the implementer.
     */
    public interface OnUpgradeTableListener {
        public void onUpgradeTable(Class clz, int oldVersion, int newVersion);
    }

    public void setOnUpgradeTableListener(OnUpgradeTableListener onUpgradeTableListener) {
        this.onUpgradeTableListener = onUpgradeTableListener;
    }

    @Override
    public long execInsert(String tableName, ContentValues values) {
        try {
            open();
            AHLog.Logd(TAG, "execInsert sql:" + "INSERT INTO " + tableName + " VALUES (" + values.toString());
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails; the
            // second argument is only consulted when values is empty.
            return db.insert(tableName, "", values);
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "execInsert exception:" + e.getMessage());

        } finally {
            // The return inside try still runs this finally, so the database is closed after the
            // row id has been computed.
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when open or insert threw.
        return -1;
    }

    @Override
    public int execUpdate(String tableName, ContentValues values, String whereClause) {
        try {
            open();
            AHLog.Logd(TAG, "execUpdate sql:" + "UPDATE " + tableName + " SET " + values.toString() + " WHERE" + whereClause);
            // whereArgs is null, so whereClause must already hold its values as literal SQL text;
            // the result is the number of rows changed.
            return db.update(tableName, values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "execUpdate exception:" + e.getMessage());
        } finally {
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 marks an exception, distinct from 0 rows matched.
        return -1;
    }

    @Override
    public Boolean execUpdate(String sql) {
        try {
            open();
            AHLog.Logd(TAG, "execUpdate sql:" + sql);
            // execSQL returns nothing, so success here only means the statement did not throw.
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "execUpdate exception:" + e.getMessage());
            return false;
        } finally {
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Runs the statements in list order with no surrounding transaction, so when one throws the
     * loop stops and the earlier statements stay applied. An empty list just opens and closes the
     * database and returns true.
     */
    @Override
    public Boolean execUpdateBranch(List<String> sql) {
        try {
            open();
            for (String str : sql) {
                AHLog.Logd(TAG, "execUpdate sql:" + str);
                db.execSQL(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public <T> List<T> execQuery(String sql, Class<T> clazz) {
        try {
            open();
            return execQuery(db, sql, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned only when opening or the raw query threw; the private overload never returns
        // null, so callers always get a list.
        return new ArrayList<T>();
    }

    @Override
    public <T> T execQueryOne(String sql, Class<T> clazz) {
        List<T> execQuery;
        try {
            open();
            execQuery = execQuery(db, sql, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            // null here means an error, while null below means no row matched; callers cannot tell
            // the two apart.
            return null;
        } finally {
            try {
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only the first row is kept, but the query itself is not limited, so every row is read
        // and mapped first.
        if (execQuery.size() == 0) {
            return null;
        } else {
            return execQuery.get(0);
        }
    }

    /**
     * Builds one JSON object per row keyed by column name and lets fastjson bind it to clazz, so
     * result column names, including any SQL aliases, must match the class's property names.
     * INTEGER columns are read as long and left to fastjson to fit the field's type. NULL columns
     * are not put at all, so the target field keeps its default. If a row fails to map, the loop
     * stops and the rows mapped so far are returned.
     */
    private <T> List<T> execQuery(SQLiteDatabase db, String sql, Class<T> clazz) {
        AHLog.Logd(TAG, "execQuery sql:" + sql);
        // rawQuery sits outside the try, so a bad statement throws to the public caller, which
        // logs it and returns its fallback.
        Cursor cursor = db.rawQuery(sql, null);
        List<T> resultList = new ArrayList<T>();
        try {
            // 每行转成JSON再解析成目标对象
            while (cursor.moveToNext()) {
                JSONObject object = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String cn = cursor.getColumnName(i);
                    int columnType = cursor.getType(i);
                    if (columnType == Cursor.FIELD_TYPE_INTEGER) {
                        object.put(cn, cursor.getLong(i));
                    } else if (columnType == Cursor.FIELD_TYPE_STRING) {
                        object.put(cn, cursor.getString(i));
                    } else if (columnType == Cursor.FIELD_TYPE_BLOB) {
                        object.put(cn, cursor.getBlob(i));
                    } else if (columnType == Cursor.FIELD_TYPE_FLOAT) {
                        // REAL columns are read through getDouble, that is, at double precision.
                        object.put(cn, cursor.getDouble(i));
                    }
                }
                String string = object.toJSONString();
                resultList.add(JSON.parseObject(string, clazz));
                if (AHBaseStorage.getInstance().isDebug()) {
                    AHLog.Logd(TAG, "execQuery result=" + string);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "execQuery sql: TTTTTT e:" + e.getMessage());
        } finally {
            try {
                // Closes the cursor before the database; this runs after success and after a
                // mapping failure alike.
                cursor.close();
                close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AHLog.Logd(TAG, "execQuery sql: result count=" + resultList.size());
        return resultList;
    }

    @Override
    public void open() {
        // Reuses the handle while it is open; getWritableDatabase may create or upgrade the
        // database file, which triggers onCreate or onUpgrade.
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
    }


}
