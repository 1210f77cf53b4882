/*
 * Runs database operations off the caller's thread. Each DBAsyncOperation method builds a new
 * DBAsyncTask holding the synchronous operation and the caller's target, then executes it on the
 * executor with a numeric command code followed by that command's arguments. When a task finishes
 * it calls operationResult, which picks a listener method by the result's type. As a proxy
 * handler, invoke forwards every proxy call to the same method on this object.
 */
package com.taobao.selvodor.db;

import com.briretec.client.ahstorage.AHBaseStorage;
import com.taobao.selvodor.db.logic.DBSelect;
import com.taobao.diandian.util.AHLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DB的异步操作类
 */
class DBAsyncOperationer implements InvocationHandler, DBAsyncOperation, DBAsyncTask.OnDBOperationListener {

    /**
     * The synchronous layer that every task runs its command against.
     */
    private DBSyncOperation dbOperation;
    /**
     * Starts as a single thread, so tasks run one at a time in submission order; concomitanceMode
     * and queueMode replace it.
     */
    private ExecutorService executor;

    /**
     * May be null, in which case finished results are dropped.
     */
    private OnDBAsyncOperationListener listener;

    public DBAsyncOperationer(DBSyncOperation dbOperation, OnDBAsyncOperationListener listener) {
        executor = Executors.newSingleThreadExecutor();
        this.dbOperation = dbOperation;
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        // Reflection calls this object's own method with the same signature. The proxy also
        // exposes InvocationHandler and the task listener interface, so those calls land here too.
        // An exception thrown inside arrives wrapped in InvocationTargetException, which the proxy
        // rethrows as UndeclaredThrowableException because it is checked and not declared.
        return method.invoke(this, args);
    }

    // executeOnExecutor 的第一个参数为 DBAsyncTask 的操作命令码，其后为该命令的参数
    private DBAsyncTask createDBAsyncTask(Object target) {
        // A fresh task for every call, carrying the target so its result can be matched to the
        // request.
        DBAsyncTask dbAsyncTask = new DBAsyncTask<>(dbOperation, target);
        // Without this registration the finished task would have no one to report its result to.
        dbAsyncTask.setOnDBOperationListener(this);
        return dbAsyncTask;
    }

    @Override
    public void open() {
        // Command 200 takes no arguments; with a null target the listener receives null as its
        // tag.
        createDBAsyncTask(null).executeOnExecutor(executor, 200);
    }

    @Override
    public void close() {
        createDBAsyncTask(null).executeOnExecutor(executor, 400);
    }

    @Override
    public void deleteByExample(DBSelect select) {
        // The short overload delegates with a null target, so several such calls in flight cannot
        // be told apart by target.
        deleteByExample(select, null);
    }

    @Override
    public void deleteByExample(DBSelect select, Object target) {
        // The command code selects the operation inside DBAsyncTask, and the arguments after it
        // must be in the order that command reads them; here code 9 is followed by the select.
        createDBAsyncTask(target).executeOnExecutor(executor, 9, select);
    }

    @Override
    public void deleteByPrimaryKey(Object key, Class cls) {
        deleteByPrimaryKey(key, cls, null);
    }

    @Override
    public void deleteByPrimaryKey(Object key, Class cls, Object target) {
        // Code 10 sends key first, then cls; swapping them would hand the task the wrong types.
        createDBAsyncTask(target).executeOnExecutor(executor, 10, key, cls);
    }

    @Override
    public void edit(Object record) {
        edit(record, null);
    }

    @Override
    public void edit(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 14, record);
    }

    @Override
    public void editSelective(Object record) {
        editSelective(record, null);
    }

    @Override
    public void editSelective(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 15, record);
    }

    @Override
    public void editSelectiveByFields(Object record, String[] fields, Object target) {
        // Code 18 sends the record, then the field-name array.
        createDBAsyncTask(target).executeOnExecutor(executor, 18, record, fields);
    }

    @Override
    public void editSelectiveList(List records) {
        editSelectiveList(records, null);
    }

    @Override
    public void editSelectiveList(List records, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 16, records);
    }

    @Override
    public void editSelectiveListByField(List records, String fieldName, Object target) {
        // Codes 19 and 20 differ in passing one field name versus an array of field names.
        createDBAsyncTask(target).executeOnExecutor(executor, 19, records, fieldName);
    }

    @Override
    public void editSelectiveListByFields(List records, String[] fieldNames, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 20, records, fieldNames);
    }

    @Override
    public void execQuery(String sql, Class cls) {
        execQuery(sql, cls, null);
    }

    @Override
    public void execQuery(String sql, Class cls, Object target) {
        // Codes 1000 and 1200 both carry sql then cls; the type of the result decides which
        // listener method receives it.
        createDBAsyncTask(target).executeOnExecutor(executor, 1000, sql, cls);
    }

    @Override
    public void execQueryOne(String sql, Class cls) {
        execQueryOne(sql, cls, null);
    }

    @Override
    public void execQueryOne(String sql, Class cls, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 1200, sql, cls);
    }

    @Override
    public void execUpdate(String sql) {
        execUpdate(sql, null);
    }

    @Override
    public void execUpdate(String sql, Object target) {
        // Code 800 carries a single SQL string, while code 600 below carries a list of statements.
        createDBAsyncTask(target).executeOnExecutor(executor, 800, sql);
    }

    @Override
    public void execUpdateBranch(List sqlList) {
        execUpdateBranch(sqlList, null);
    }

    @Override
    public void execUpdateBranch(List sqlList, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 600, sqlList);
    }


    @Override
    public void insert(Object record) {
        insert(record, null);
    }

    @Override
    public void insert(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 0, record);
    }

    @Override
    public void insertSelective(Object record) {
        insertSelective(record, null);
    }

    @Override
    public void insertSelective(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 1, record);
    }

    @Override
    public void insertSelectiveList(List records) {
        insertSelectiveList(records, null);
    }

    @Override
    public void insertSelectiveList(List records, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 2, records);
    }

    @Override
    public void select(Object key, Class cls) {
        select(key, cls, null);
    }

    @Override
    public void select(Object key, Class cls, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 11, key, cls);
    }

    @Override
    public void selectByExample(DBSelect select) {
        selectByExample(select, null);
    }

    @Override
    public void selectByExample(DBSelect select, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 12, select);
    }

    @Override
    public void selectByFields(Object[] keys, String[] fieldNames, Class cls, Object target) {
        // Code 17 carries three arguments in the order keys, field names, class.
        createDBAsyncTask(target).executeOnExecutor(executor, 17, keys, fieldNames, cls);
    }

    @Override
    public void selectByPrimaryKey(Object key, Class cls) {
        selectByPrimaryKey(key, cls, null);
    }

    @Override
    public void selectByPrimaryKey(Object key, Class cls, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 13, key, cls);
    }

    @Override
    public void updateByExample(Object record, DBSelect select) {
        updateByExample(record, select, null);
    }

    @Override
    public void updateByExample(Object record, DBSelect select, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 5, record, select);
    }

    @Override
    public void updateByExampleSelective(Object record, DBSelect select) {
        updateByExampleSelective(record, select, null);
    }

    @Override
    public void updateByExampleSelective(Object record, DBSelect select, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 6, record, select);
    }

    @Override
    public void updateByPrimaryKey(Object record) {
        updateByPrimaryKey(record, null);
    }

    @Override
    public void updateByPrimaryKey(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 7, record);
    }

    @Override
    public void updateByPrimaryKeySelective(Object record) {
        updateByPrimaryKeySelective(record, null);
    }

    @Override
    public void updateByPrimaryKeySelective(Object record, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 8, record);
    }

    @Override
    public void updateList(List records) {
        updateList(records, null);
    }

    @Override
    public void updateList(List records, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 3, records);
    }

    @Override
    public void updateSelectiveList(List records) {
        updateSelectiveList(records, null);
    }

    @Override
    public void updateSelectiveList(List records, Object target) {
        createDBAsyncTask(target).executeOnExecutor(executor, 4, records);
    }

    @Override
    public void updateSelectiveListByExample(List records, List selectList, Object target) {
        // Code 21 carries the record list and the select list as two separate arguments.
        createDBAsyncTask(target).executeOnExecutor(executor, 21, records, selectList);
    }


    /**
     * Switches to a pool of ten threads, so later tasks can run at the same time and finish in any
     * order; results then no longer arrive in call order.
     */
    public void concomitanceMode() {
        if (executor != null) {
            // shutdown stops the old executor from taking new tasks but lets already queued ones
            // finish, so they may still run alongside tasks on the new executor.
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Restores one-at-a-time execution, but only for tasks submitted after this call.
     */
    public void queueMode() {
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void operationResult(Object target, DBAsyncTaskResult asyncResult) {
        if (listener != null) {
            // Dispatch is by runtime type: a Boolean goes to onUpdateDBListener, a List to
            // onQueryDBListener, and anything else to onQueryDBOneListener. For example,
            // Boolean.TRUE from an update reaches onUpdateDBListener(target, true).
            Object resultData = asyncResult.getData();
            // Logs the result and its target only when the storage reports debug mode.
            if (AHBaseStorage.getInstance().isDebug())
                AHLog.Logd("SQLiteDatabase", "resultData:" + resultData + " tag:" + target);


            // Boolean is tested first, so a query whose single result is a Boolean is also
            // reported as an update.
            if (resultData instanceof Boolean) {
                listener.onUpdateDBListener(target, (Boolean) resultData);
            } else if(resultData instanceof List) {
                listener.onQueryDBListener(target, (List) resultData);
            } else {
                // A null result lands here, because instanceof is false for null.
                listener.onQueryDBOneListener(target, resultData);
            }
        }
    }

}
