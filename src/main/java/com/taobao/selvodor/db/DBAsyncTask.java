/*
 * Runs one database operation off the main thread and reports its result back on it. A caller
 * builds the task around a DBSyncOperation and an opaque tag, optionally sets a listener, and
 * starts it with an integer operation code followed by that operation's arguments. doInBackground
 * switches on the code, casts the remaining parameters and calls the matching method.
 * onPostExecute then hands the wrapped result and the tag to the listener.
 */
package com.taobao.selvodor.db;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.briretec.client.ahstorage.AHBaseStorage;
import com.taobao.selvodor.db.logic.DBSelect;
import com.taobao.diandian.util.AHLog;

import java.util.List;

/**
 * Parameters are untyped Objects because each operation code expects a different argument list;
 * whichever code runs, the task produces a DBAsyncTaskResult.
 */
class DBAsyncTask<T> extends AsyncTask<Object, Void, DBAsyncTaskResult> {


    /**
     * Performs the actual work; every case in doInBackground calls into it.
     */
    private DBSyncOperation<T> dbOperation;
    /**
     * Never read by the task itself; it is passed back unchanged with the result, which lets one
     * listener tell several tasks apart.
     */
    private Object tag;
    /**
     * Optional; when it is null the result is only logged in debug mode and then dropped.
     */
    private OnDBOperationListener onDBOperationListener;


    /**
     * The listener is not a constructor argument, so it must be set before the task completes or
     * the result goes unseen.
     */
    public DBAsyncTask(DBSyncOperation<T> dbOperation, Object tag) {
        this.dbOperation = dbOperation;
        this.tag = tag;
    }

    public void setOnDBOperationListener(OnDBOperationListener op) {
        this.onDBOperationListener = op;
    }

    /**
     * params[0] must be an Integer code from DBSyncOperation (0 to 21) or DBHelp (200 to 1200).
     * params[1] onward must match the types the chosen case casts to; for example
     * EDIT_SELECTIVE_LIST_BY_FIELD expects a List<T> and then a String. A mismatched type fails at
     * the cast or inside the called method, on the worker thread.
     */
    @Override
    public DBAsyncTaskResult doInBackground(Object... params) {
        Object object = null;
        // The two code ranges do not overlap, which is what lets both interfaces' constants share
        // this one switch.
        switch ((int) params[0]) {

            case DBSyncOperation.EDIT:
                object = dbOperation.edit((T) params[1]);
                break;
            case DBSyncOperation.EDIT_SELECTIVE:
                //自动新增或修改
                object = dbOperation.editSelective((T) params[1]);
                break;
            case DBSyncOperation.EDIT_SELECTIVE_BY_FIELDS:
                object = dbOperation.editSelectiveByFields((T) params[1], (String[]) params[2]);
                break;
            case DBSyncOperation.EDIT_SELECTIVE_LIST:
                //自动 批量 新增或修改
                object = dbOperation.editSelectiveList((List<T>) params[1]);
                break;
            case DBSyncOperation.EDIT_SELECTIVE_LIST_BY_FIELD:
                //自动 批量 新增或修改
                object = dbOperation.editSelectiveListByField((List<T>) params[1], (String) params[2]);
                break;
            case DBSyncOperation.EDIT_SELECTIVE_LIST_BY_FIELDS:
                //自动 批量 新增或修改
                object = dbOperation.editSelectiveListByFields((List<T>) params[1], (String[]) params[2]);
                break;
            case DBSyncOperation.DELETE_BY_EXAMPLE:
                //按 查询条件删除
                object = dbOperation.deleteByExample((DBSelect<T>) params[1]);
                break;
            case DBSyncOperation.DELETE_BY_EXAMPLE_KEY:
                //按 主键删除
                object = dbOperation.deleteByPrimaryKey((Object) params[1], (Class<T>) params[2]);
                break;
            case DBSyncOperation.INSERT:
                //insert SQL
                object = dbOperation.insert((T) params[1]);
                break;
            case DBSyncOperation.INSERT_SELECTIVE:
                //insert SQL
                object = dbOperation.insertSelective((T) params[1]);
                break;
            case DBSyncOperation.INSERT_SELECTIVE_LIST:
                object = dbOperation.insertSelectiveList((List<T>) params[1]);
                break;
            case DBSyncOperation.SELECT:
                //select SQL
                object = dbOperation.select((T) params[1], (Class<T>) params[2]);
                break;
            case DBSyncOperation.SELECT_BY_EXAMPLE:
                //select SQL
                object = dbOperation.selectByExample((DBSelect<T>) params[1]);
                break;
            case DBSyncOperation.SELECT_BY_FIELDS:
                object = dbOperation.selectByFields((Object[]) params[1], (String[]) params[2], (Class<T>) params[3]);
                break;
            case DBSyncOperation.SELECT_BY_PRIMARY_KEY:
                //select SQL
                object = dbOperation.selectByPrimaryKey((Object) params[1], (Class<T>) params[2]);
                break;
            case DBSyncOperation.UPDATE_BY_EXAMPLE:
                object = dbOperation.updateByExample((T) params[1], (DBSelect<T>) params[2]);
                break;
            case DBSyncOperation.UPDATE_BY_EXAMPLE_SELECTIVE:
                object = dbOperation.updateByExampleSelective((T) params[1], (DBSelect<T>) params[2]);
                break;
            case DBSyncOperation.UPDATE_BY_PRIMARY_KEY:
                object = dbOperation.updateByPrimaryKey((T) params[1]);
                break;
            case DBSyncOperation.UPDATE_BY_PRIMARY_KEY_SELECTIVE:
                object = dbOperation.updateByPrimaryKeySelective((T) params[1]);
                break;
            case DBSyncOperation.UPDATE_LIST:
                object = dbOperation.updateList((List<T>) params[1]);
                break;
            case DBSyncOperation.UPDATE_SELECTIVE_LIST:
                object = dbOperation.updateSelectiveList((List<T>) params[1]);
                break;


            case DBSyncOperation.UPDATE_SELECTIVE_LIST_BY_EXAMPLE:
                object = dbOperation.updateSelectiveListByExample((List<T>) params[1], (List<DBSelect<T>>) params[2]);
                break;


            // OPEN and CLOSE produce no value, so their result carries null data.
            case DBHelp.OPEN:

                dbOperation.open();
                break;
            case DBHelp.CLOSE:

                dbOperation.close();
                break;
            case DBHelp.EXEC_UPDATE_BRANCH:
                object = dbOperation.execUpdateBranch((List<String>) params[1]);
                break;
            case DBHelp.EXEC_UPDATE:
                object = dbOperation.execUpdate((String) params[1]);
                break;
            case DBHelp.EXEC_QUERY:
                object = dbOperation.execQuery((String) params[1], (Class) params[2]);
                break;
            case DBHelp.EXEC_QUERY_ONE:
                object = dbOperation.execQueryOne((String) params[1], (Class) params[2]);

                break;
            // An unknown code does nothing and still yields a success result with null data.
            default:
                break;

        }
        // Every completed operation is wrapped as a success. Failures that operations report
        // through return values, such as false, a negative id or a FAIL DBResult, travel inside
        // data, so the listener must inspect data rather than the code.
        return DBAsyncTaskResult.success(object);
    }

    /**
     * AsyncTask calls this on the main thread after doInBackground returns, so the listener may
     * touch UI.
     */
    @Override
    public void onPostExecute(DBAsyncTaskResult dbAsyncTaskResult) {
        super.onPostExecute(dbAsyncTaskResult);
        // Serializing with fastjson happens only when the storage reports debug mode.
        if (AHBaseStorage.getInstance().isDebug()) {
            AHLog.Logd("SQLiteDatabase", "DBAsyncTaskResult:   " + JSON.toJSONString(dbAsyncTaskResult));
        }
        if (onDBOperationListener != null) {
            onDBOperationListener.operationResult(tag, dbAsyncTaskResult);
        }
    }


    /**
     * Receives the tag given to the constructor together with the task's result, on the main
     * thread.
     */
    public interface OnDBOperationListener {
        void operationResult(Object tag, DBAsyncTaskResult dbAsyncTaskResult);
    }
}
