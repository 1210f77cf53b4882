/*
 * Asynchronous database operations with no return values: in DBAsyncOperationer each call queues a
 * task, and results arrive later through OnDBAsyncOperationListener. Overloads that take a target
 * pass that object back with the result so callers can match results to calls; the shorter
 * overloads use a null target.
 */
package com.taobao.selvodor.db;

import com.taobao.selvodor.db.logic.DBSelect;

import java.util.List;

public interface DBAsyncOperation<T> {
    /**
     * open and close are queued on the same executor as every other call, so under the default
     * single-thread executor they run in call order with the rest.
     */
    void open();

    void close();

    void deleteByExample(DBSelect<T> select);

    void deleteByExample(DBSelect select, Object target);

    void deleteByPrimaryKey(Object key, Class<T> cls);

    void deleteByPrimaryKey(Object key, Class cls, Object target);

    void edit(T record);

    void edit(T record, Object target);

    void editSelective(T record);

    void editSelective(T record, Object target);

    void editSelectiveByFields(T record, String[] fields, Object target);

    void editSelectiveList(List<T> records);

    void editSelectiveList(List<T> records, Object target);

    void editSelectiveListByField(List<T> records, String field, Object target);

    void editSelectiveListByFields(List<T> records, String[] fields, Object target);

    /**
     * If the task yields a List, the result is reported to onQueryDBListener.
     */
    void execQuery(String sql, Class<T> cls);

    void execQuery(String sql, Class<T> cls, Object target);

    /**
     * A result that is neither a List nor a Boolean, including null, is reported to
     * onQueryDBOneListener.
     */
    void execQueryOne(String sql, Class<T> cls);

    void execQueryOne(String sql, Class<T> cls, Object target);

    /**
     * If the task yields a Boolean, the result is reported to onUpdateDBListener.
     */
    void execUpdate(String sql);

    void execUpdate(String sql, Object target);

    void execUpdateBranch(List<String> sqlList);

    void execUpdateBranch(List<String> sqlList, Object target);

    void insert(T record);

    void insert(Object record, Object target);

    void insertSelective(T record);

    void insertSelective(Object record, Object target);

    void insertSelectiveList(List<T> records);

    void insertSelectiveList(List records, Object target);

    void select(T key, Class<T> cls);

    void select(Object key, Class cls, Object target);

    void selectByExample(DBSelect<T> select);

    void selectByExample(DBSelect select, Object target);

    /**
     * values, fieldNames and cls are handed to the task together in that order.
     */
    void selectByFields(Object[] values, String[] fieldNames, Class<T> cls, Object target);

    void selectByPrimaryKey(Object key, Class<T> cls);

    void selectByPrimaryKey(Object key, Class cls, Object target);

    void updateByExample(T record, DBSelect select);

    void updateByExample(Object record, DBSelect select, Object target);

    void updateByExampleSelective(T record, DBSelect select);

    void updateByExampleSelective(Object record, DBSelect select, Object target);

    void updateByPrimaryKey(T record);

    void updateByPrimaryKey(Object record, Object target);

    void updateByPrimaryKeySelective(T record);

    void updateByPrimaryKeySelective(Object record, Object target);

    void updateList(List<T> records);

    void updateList(List records, Object target);

    void updateSelectiveList(List<T> records);

    void updateSelectiveList(List records, Object target);

    /**
     * The record list and the select list travel together in a single task.
     */
    void updateSelectiveListByExample(List<T> records, List<DBSelect<T>> selectList, Object target);
}
