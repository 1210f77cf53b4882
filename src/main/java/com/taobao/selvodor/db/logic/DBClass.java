/*
 * Reads an entity class's table metadata once, at construction. The table name comes from its
 * @DBTable annotation, and the primary-key column is the first declared field that carries @Id.
 * The SQL builders that extend it read these through the getters and quote string values with
 * escape.
 */
package com.taobao.selvodor.db.logic;

import com.taobao.selvodor.db.DBTable;
import com.taobao.selvodor.db.Id;

import java.lang.reflect.Field;

/**
 * 对应数据库
 *
 * @param <T>
 */
public class DBClass<T> {

    private Class<T> queryClass;
    private String primaryKey;
    private String tableName;

    public DBClass(Class<T> queryClass) {
        this.queryClass = queryClass;
        // The class must carry @DBTable; otherwise getAnnotation returns null and the next line
        // throws NullPointerException.
        DBTable annotation = queryClass.getAnnotation(DBTable.class);
        tableName = annotation.tableName();

        // Java does not fix the order of getDeclaredFields, so only one field should carry @Id;
        // with none, primaryKey stays null.
        for (Field field : queryClass.getDeclaredFields()) {
            Id fieldAnnotation = field.getAnnotation(Id.class);
            if (fieldAnnotation != null) {
                primaryKey = field.getName();
                break;
            }
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
     * it''s. Non-strings pass through unchanged.
     */
    public Object escape(Object obj) {
        if (obj != null && obj instanceof String) {
            return ((String) obj).replace("'", "''");
        }
        return obj;
    }

    /**
     * Class.getField finds only public fields, inherited ones included. For any other name it
     * prints the exception and returns null; on success it returns the same name it was given.
     */
    public String getField(String fieldName) {
        try {
            Field field = queryClass.getField(fieldName);
            if (field != null) {
                return field.getName();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setQueryClass(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
