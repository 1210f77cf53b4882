/*
 * Builds a row-count query for the entity's table from the inherited condition, as SELECT count(*)
 * FROM t WHERE cond, dropping the WHERE keyword when the condition text is blank.
 */
package com.taobao.selvodor.db.logic;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计数量
 */
public class DBCount<T> extends DBWhere implements ToSql {
    private Map<String, Object> map = new HashMap<String, Object>();

    public DBCount(Class<T> clazz) {
        super(clazz);
    }


    @Override
    public String sql() {
        String sql = "SELECT count(*) FROM %s %s %s";
        SqlWhere where = getWhere();
        String where2 = where.sql();
        String where_key = TextUtils.isEmpty(where2.trim()) ? "" : "WHERE";
        return String.format(sql, getTableName(), where_key, where2);
    }
}
