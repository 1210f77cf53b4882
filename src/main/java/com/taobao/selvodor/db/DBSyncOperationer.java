/*
 * Implements every DBSyncOperation by turning entity objects into SQL or ContentValues through
 * DBExample and passing them to a wrapped DBHelp, which does the real database work. The first
 * open also compares each registered table class's DBTable version with the version stored in
 * shared preferences, and drops and recreates any table whose version differs. Insert-or-update
 * methods first look the row up, by the @Id field or by named fields, then choose between insert
 * and update. Every select result is passed through EncryptionUtils.decryptAes before it is
 * returned. As an InvocationHandler it can also sit behind a dynamic proxy, forwarding each call
 * to itself.
 */
package com.taobao.selvodor.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.briretec.client.ahstorage.AHBaseStorage;
import com.taobao.selvodor.db.logic.DBDelete;
import com.taobao.selvodor.db.logic.DBExample;
import com.taobao.selvodor.db.logic.DBInsert;
import com.taobao.selvodor.db.logic.DBResult;
import com.taobao.selvodor.db.logic.DBSelect;
import com.taobao.selvodor.db.logic.DBUpdate;
import com.taobao.selvodor.db.utils.EncryptionUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.mobile.dipei.util.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

class DBSyncOperationer<T> implements InvocationHandler, DBSyncOperation<T> {
    private static final String TAG = "SQLiteDatabase";
    /**
     * Every raw SQL call ends here; this class adds no connection handling of its own.
     */
    private DBHelp dBHelp;
    private List<Class> tableClassList;
    /**
     * Set after the first open's version check so that later opens skip it; it is set even if the
     * check failed.
     */
    private boolean init = false;

    public DBSyncOperationer(DBHelp dBHelp, List<Class> tableClassList) {
        this.dBHelp = dBHelp;
        this.tableClassList = tableClassList;
    }

    @Override
    public void onUpgradeTable(Class table, int newVersion, int oldVersion) {
        dBHelp.onUpgradeTable(table, newVersion, oldVersion);
    }

    /**
     * Uses getField, which only finds public fields, including inherited ones. A non-public or
     * misspelled name is logged and yields null, the same as a field whose value is null.
     */
    private Object getFieldValue(T object, String field) {
        Object value = null;
        Class clazz = object.getClass();
        try {
            Field field1 = clazz.getField(field);
            field1.setAccessible(true);
            value = field1.get(object);

        } catch (Exception e) {
            AHLog.Logi(TAG, "e:" + e.getLocalizedMessage() + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    private Boolean contains(T object) {
        Object id = null;
        Boolean result = false;
        Class clazz = object.getClass();
        Field[] fields = clazz.getDeclaredFields();
        int fieldCount = fields.length;

        // the first field annotated with @Id holds the primary key
        for (int index = 0; index < fieldCount; ++index) {
            Field key = fields[index];
            key.setAccessible(true);
            Id field = (Id) key.getAnnotation(Id.class);
            if (field != null) {

                try {
                    AHLog.Logd(TAG, "fieldName:" + key.getName());
                    id = key.get(object);
                    break;
                } catch (IllegalAccessException e) {
                    AHLog.Logi(TAG, "e:" + e.getLocalizedMessage() + e.getMessage());
                    e.printStackTrace();
                    break;
                }
            }
        }

        if (id == null) {
            result = false;
        } else {
            T temp = selectByPrimaryKey(id, (Class<T>) clazz);
            AHLog.Logd(TAG, "contains id:" + id + "=" + temp);
            if (temp != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * The preference key is dbName and table joined with no separator, so "shop" and "order" give
     * "shoporder"; 0 is returned when nothing has been stored.
     */
    private int getOldTableVersion(String dbName, String table) {
        return (int) SharedPreferencesUtils.getParam(AHBaseStorage.getInstance().getApplication(), dbName + table, 0);
    }

    private void setNewTableVersion(String dbName, String table, int version) {
        SharedPreferencesUtils.setParam(AHBaseStorage.getInstance().getApplication(), dbName + table, version);
    }

    /**
     * Any existing table and its rows are dropped before the new one is created. The version is
     * stored only after both steps succeed, so a failure leaves the old version in place and the
     * next check retries. Returns null on success, or a message naming the class.
     */
    private String createNewTable(String dbName, String table, Class clazz, int version) {
        AHLog.Logi(TAG, "createNewTable: dbName=" + dbName + " tableName=" + table + " version=" + version);
        Boolean dropSuccess = execUpdate(DBExample.dropTable(clazz));
        AHLog.Logi(TAG, "dropTable:" + table + " success=" + dropSuccess);
        if (!dropSuccess) {
            return clazz.getName().concat("表删除失败");
        }
        Boolean createSuccess = execUpdate(DBExample.createTable(clazz));
        AHLog.Logi(TAG, "createTable:" + table + " success=" + createSuccess);
        if (!createSuccess) {
            return clazz.getName().concat("表创建失败");
        }
        setNewTableVersion(dbName, table, version);
        return null;
    }

    private String tableVersionCheck() {
        for (Class clazz : tableClassList) {
            DBTable annotation = (DBTable) clazz.getAnnotation(DBTable.class);
            if (annotation == null) {
                return clazz.getName().concat("注释缺失");
            }
            String dbName = annotation.dbName();
            String table = annotation.tableName();
            int version = annotation.tableVersion();
            int oldVersion = getOldTableVersion(dbName, table);
            String msg;
            AHLog.Logi(TAG, "tableVersionCheck:table=" + table + " oldVersion=" + oldVersion + "==newVersion=" + version);
            if (oldVersion == 0 || oldVersion != version) {
                onUpgradeTable(clazz, version, oldVersion);
                msg = createNewTable(dbName, table, clazz, version);

                if (!TextUtils.isEmpty(msg)) {
                    return msg;
                }
            }

        }
        return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(this, args);
    }

    /**
     * This and the other exec methods pass straight through to dBHelp.
     */
    @Override
    public long execInsert(String table, ContentValues values) {
        return dBHelp.execInsert(table, values);
    }

    @Override
    public int execUpdate(String table, ContentValues values, String whereClause) {
        return dBHelp.execUpdate(table, values, whereClause);
    }

    @Override
    public Boolean execUpdateBranch(List<String> sql) {
        return dBHelp.execUpdateBranch(sql);
    }

    @Override
    public Boolean execUpdate(String sql) {
        return dBHelp.execUpdate(sql);
    }

    @Override
    public <T> List<T> execQuery(String sql, Class<T> clazz) {
        return dBHelp.execQuery(sql, clazz);
    }

    @Override
    public <T> T execQueryOne(String sql, Class<T> clazz) {
        return dBHelp.execQueryOne(sql, clazz);
    }

    @Override
    public synchronized void open() {
        dBHelp.open();
        if (!init) {
            AHLog.Logi(TAG, "db init start");
            // Starts empty, so an exception from the check, which is only printed, leaves nothing
            // to log as a failure.
            String msg = "";
            try {
                msg = tableVersionCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(msg)) {
                AHLog.Loge(TAG, "数据版本检查失败:"+msg);
            }
            // Marked done even after a failure, so the check is not repeated on later opens of
            // this instance.
            init = true;
        }

    }

    @Override
    public void close() {
        dBHelp.close();
    }

    @Override
    public long insertSelective(T object) {
        DBInsert dbInsert = DBExample.createInsertSelective(object);
        return execInsert(dbInsert.getTableName(), dbInsert.getInsertMap());
    }

    @Override
    public long insert(T object) {
        DBInsert dbInsert = DBExample.createInsert(object);
        return execInsert(dbInsert.getTableName(), dbInsert.getInsertMap());
    }

    /**
     * Inserts one element at a time rather than in one statement. An empty list gives an empty
     * array, and an entry below 0 is what the edit methods treat as a failed insert.
     */
    @Override
    public long[] insertSelectiveList(List<T> list) {
        long[] count = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            count[i] = insertSelective(list.get(i));
        }
        return count;
    }

    @Override
    public Boolean updateSelectiveList(List<T> list) {
        // The 1.5 factor only sizes the list's initial capacity. The SQL strings are handed
        // together to execUpdateBranch, whose single Boolean covers the whole list.
        List<String> sqlList = new ArrayList<>((int) (list.size() * 1.5f));
        for (T object : list) {
            DBUpdate update = DBExample.createUpdateSelective(object);
            sqlList.add(update.sql());
        }
        return execUpdateBranch(sqlList);
    }

    @Override
    public Boolean updateList(List<T> list) {
        List<String> sqlList = new ArrayList<>((int) (list.size() * 1.5f));
        for (T object : list) {
            DBUpdate update = DBExample.createUpdate(object);
            sqlList.add(update.sql());
        }
        return execUpdateBranch(sqlList);
    }

    @Override
    public Boolean deleteByExample(DBSelect<T> selectClass) {
        // The table comes from the select's query class, and the select's conditions become the
        // delete's WHERE.
        DBDelete delete = DBExample.createDelete(selectClass, selectClass.getQueryClass());
        return execUpdate(delete.sql());
    }

    @Override
    public Boolean deleteByPrimaryKey(Object id, Class<T> clazz) {
        DBDelete delete = DBExample.createDeleteById(id, clazz);
        return execUpdate(delete.sql());
    }

    @Override
    public Boolean updateByExample(T object, DBSelect where) {
        DBUpdate update = DBExample.createUpdate(object, where);
        return execUpdate(update.sql());
    }

    @Override
    public Boolean updateByExampleSelective(T object, DBSelect where) {
        DBUpdate update = DBExample.createUpdateSelective(object, where);
        return execUpdate(update.sql());
    }

    @Override
    public Boolean updateByPrimaryKey(T object) {
        // Uses the same builder as updateList, with no separate condition, so the row is located
        // from the object's own values.
        DBUpdate update = DBExample.createUpdate(object);
        return execUpdate(update.sql());
    }

    @Override
    public Boolean updateByPrimaryKeySelective(T object) {
        DBUpdate update = DBExample.createUpdateSelective(object);
        return execUpdate(update.sql());
    }


    @Override
    public List<DBResult> updateSelectiveListByExample(List<T> list, List<DBSelect<T>> wheres) {
        // A size mismatch returns a single FAIL result instead of one per element, so in that case
        // the list does not line up with the input.
        if (list.size() != wheres.size()) {
            AHLog.Loge(TAG, "data size " + list.size() + " != wheres size" + wheres.size());
            List<DBResult> resultList = new ArrayList<>();
            DBResult result = new DBResult();
            result.operation = DBResult.OPERATION_FAIL;
            resultList.add(result);
            return resultList;
        }

        List<DBResult> resultList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            T object = list.get(i);
            DBResult result = new DBResult();
            // Existence is tested by primary key, but the update itself is limited by
            // wheres.get(i). A row found by key that the condition does not match therefore gives
            // a count of 0 and INVALID.
            if (contains(object)) {
                DBUpdate update = DBExample.createUpdateSelective(object, wheres.get(i));
                ContentValues cv = DBExample.objectToContentValuesSelective(object);
                // Goes through the ContentValues form of execUpdate to get an affected-row count:
                // above 0 is UPDATE, 0 is INVALID and below 0 is FAIL.
                int resCount = execUpdate(update.getTableName(), cv, update.getWhere().sql());
                if (resCount > 0) {
                    result.operation = DBResult.OPERATION_UPDATE;
                } else if (resCount == 0) {
                    result.operation = DBResult.OPERATION_INVALID;
                } else {
                    result.operation = DBResult.OPERATION_FAIL;
                }
            } else {
                // Insert path: the new row id is kept in localId, and a negative id marks FAIL.
                result.localId = insertSelective(object);
                result.operation = result.localId >= 0 ? DBResult.OPERATION_INSERT : DBResult.OPERATION_FAIL;
            }

            resultList.add(result);
        }
        return resultList;
    }

    @Override
    public Boolean edit(T object) {
        Boolean rc;
        if (contains(object)) {
            rc = updateByPrimaryKey(object);
        } else {
            rc = insert(object) >= 0;
        }
        return rc;
    }

    @Override
    public Boolean editSelective(T object) {
        Boolean rc;
        if (contains(object)) {
            rc = updateByPrimaryKeySelective(object);
        } else {
            rc = insertSelective(object) >= 0;
        }
        return rc;
    }

    @Override
    public Boolean editSelectiveList(List<T> list) {
        // &= does not short-circuit, so every element is still edited after a failure. The result
        // is true only if all succeeded, and true for an empty list.
        Boolean result = true;
        for (T object : list) {
            result &= editSelective(object);
        }
        return result;
    }

    @Override
    public DBResult editSelectiveByFields(T object, String[] fields) {
        // Reads each named public field; the match goes ahead if at least one value is non-null,
        // and null values stay in the match. For fields {"code","shopId"} with values "A1" and
        // null, vals is ["A1", null] and hasValue is true.
        Object[] vals = new Object[fields.length];
        boolean hasValue = false;
        for (int i = 0; i < fields.length; i++) {
            vals[i] = getFieldValue(object, fields[i]);
            if (vals[i] != null) {
                hasValue = true;
            }
        }
        DBResult result = new DBResult();
        // With all values null there is nothing to match on, so an untouched DBResult is returned
        // and nothing is written.
        if (!hasValue) {
            return result;
        }

        T originalObj = selectByFields(vals, fields, (Class<T>) object.getClass());

        if (originalObj == null) {
            result.localId = insertSelective(object);
            result.operation = result.localId >= 0 ? DBResult.OPERATION_INSERT : DBResult.OPERATION_FAIL;
        } else {
            // The condition is the same field match that selectByFields used to find the row.
            DBSelect dbSelect = DBExample.createSelectByField(vals, fields, (Class<T>) object.getClass());
            Boolean updateResult = updateByExampleSelective(object, dbSelect);
            if (updateResult != null && updateResult) {
                result.operation = DBResult.OPERATION_UPDATE;
            } else {
                result.operation = DBResult.OPERATION_FAIL;
            }
            // originalDO holds the row as it was read before this update, even if the update
            // failed.
            result.originalDO = originalObj;
        }
        return result;
    }

    @Override
    public List<DBResult> editSelectiveListByField(List<T> list, String field) {
        List<DBResult> result = new ArrayList<>();
        for (T object : list) {
            // A single field is wrapped as a one-element array, so this behaves exactly like
            // editSelectiveListByFields with one field.
            DBResult itemResult = editSelectiveByFields(object, new String[]{field});
            result.add(itemResult);
        }
        return result;
    }

    @Override
    public List<DBResult> editSelectiveListByFields(List<T> list, String[] fields) {
        List<DBResult> result = new ArrayList<>();
        for (T object : list) {
            DBResult itemResult = editSelectiveByFields(object, fields);
            result.add(itemResult);
        }
        return result;
    }

    @Override
    public List<T> select(T object, Class<T> clazz) {
        // The query conditions are built from the example object's values.
        DBSelect dbSelect = DBExample.createSelect(object);
        List<T> list = execQuery(dbSelect.sql(), clazz);
        for (T temp : list) {
            EncryptionUtils.decryptAes(temp);
        }
        return list;
    }

    @Override
    public List<T> selectByExample(DBSelect<T> selectClass) {
        List<T> list = execQuery(selectClass.sql(), (Class<T>) selectClass.getQueryClass());
        for (T temp : list) {
            EncryptionUtils.decryptAes(temp);
        }
        return list;
    }

    @Override
    public T selectByFields(Object[] fieldObj, String[] fields, Class<T> clazz) {

        DBSelect dbSelect = DBExample.createSelectByField(fieldObj, fields, clazz);
        T temp = execQueryOne(dbSelect.sql(), clazz);
        // The result of execQueryOne is passed to decryptAes as is; callers such as
        // editSelectiveByFields and contains treat a null result as no matching row.
        EncryptionUtils.decryptAes(temp);
        return temp;
    }

    @Override
    public T selectByPrimaryKey(Object id, Class<T> clazz) {
        DBSelect dbSelect = DBExample.createSelectById(id, clazz);
        T temp = execQueryOne(dbSelect.sql(), clazz);
        EncryptionUtils.decryptAes(temp);
        return temp;
    }


}
