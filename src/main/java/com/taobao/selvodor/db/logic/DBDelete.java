/*
 * Builds DELETE FROM for the entity's table; the WHERE keyword is always written, so set a
 * condition first.
 */
package com.taobao.selvodor.db.logic;

/**
 * 对应删除
 */
public class DBDelete<T> extends DBWhere implements ToSql {

    public DBDelete(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public String sql() {
        return String.format("DELETE FROM %s WHERE %s", getTableName(), getWhere().sql());
    }
}
