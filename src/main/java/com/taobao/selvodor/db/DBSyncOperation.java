/*
 * Declares the entity-level database operations, generic over a mapped type T, and the integer
 * codes DBAsyncTask uses to pick one. Single-object calls return a Boolean or a row id, and most
 * list calls return one result per item. The edit methods insert or update depending on whether a
 * matching row already exists.
 */
package com.taobao.selvodor.db;

import com.taobao.selvodor.db.logic.DBResult;
import com.taobao.selvodor.db.logic.DBSelect;

import java.util.List;

public interface DBSyncOperation<T> extends DBHelp {
    /**
     * Each code selects the method of like name in DBAsyncTask.doInBackground;
     * DELETE_BY_EXAMPLE_KEY selects deleteByPrimaryKey.
     */
    int INSERT = 0;
    int INSERT_SELECTIVE = 1;
    int INSERT_SELECTIVE_LIST = 2;
    int UPDATE_LIST = 3;
    int UPDATE_SELECTIVE_LIST = 4;
    int UPDATE_BY_EXAMPLE = 5;
    int UPDATE_BY_EXAMPLE_SELECTIVE = 6;

    int UPDATE_BY_PRIMARY_KEY = 7;

    int UPDATE_BY_PRIMARY_KEY_SELECTIVE = 8;

    int DELETE_BY_EXAMPLE = 9;
    int DELETE_BY_EXAMPLE_KEY = 10;
    int SELECT = 11;
    int SELECT_BY_EXAMPLE = 12;
    int SELECT_BY_PRIMARY_KEY = 13;
    int EDIT = 14;
    int EDIT_SELECTIVE = 15;
    int EDIT_SELECTIVE_LIST = 16;

    int SELECT_BY_FIELDS = 17;
    int EDIT_SELECTIVE_BY_FIELDS = 18;

    int EDIT_SELECTIVE_LIST_BY_FIELD = 19;
    int EDIT_SELECTIVE_LIST_BY_FIELDS = 20;
    int UPDATE_SELECTIVE_LIST_BY_EXAMPLE = 21;

    long insertSelective(T object);

    long insert(T object);

    /**
     * Returns one row id per list element, in list order.
     */
    long[] insertSelectiveList(List<T> list);

    Boolean updateSelectiveList(List<T> list);

    Boolean updateList(List<T> list);

    Boolean deleteByExample(DBSelect<T> selectClass);

    Boolean deleteByPrimaryKey(Object id, Class<T> clazz);

    Boolean updateByExample(T object, DBSelect where);

    Boolean updateByExampleSelective(T object, DBSelect where);

    Boolean updateByPrimaryKey(T object);

    Boolean updateByPrimaryKeySelective(T object);

    /**
     * Both lists are paired by index and must be the same size.
     */
    List<DBResult> updateSelectiveListByExample(List<T> list, List<DBSelect<T>> where);

    //自动新增或修改
    Boolean edit(T object);

    //自动新增或修改
    Boolean editSelective(T object);

    //自动批量新增或修改
    Boolean editSelectiveList(List<T> list);

    /**
     * Matches an existing row on the values of the given field names and reports whether it
     * inserted, updated or failed, along with the row as it was before.
     */
    DBResult editSelectiveByFields(T object, String[] fields);

    //根据指定的单列字段 批量操作
    List<DBResult> editSelectiveListByField(List<T> list, String field);

    //根据指定的多列字段 批量操作
    List<DBResult> editSelectiveListByFields(List<T> list, String[] fields);

    List<T> select(T object, Class<T> clazz);

    List<T> selectByExample(DBSelect<T> selectClass);

    /**
     * The values and field names are paired by index to form the match.
     */
    T selectByFields(Object[] object, String[] fields, Class<T> clazz);

    T selectByPrimaryKey(Object id, Class<T> clazz);

}
