/*
 * Builds an UPDATE statement for the table of the class given to the constructor. The
 * column-to-value map becomes the SET list, and the inherited condition tree becomes the WHERE
 * clause.
 */
package com.taobao.selvodor.db.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBUpdate<T> extends DBWhere implements ToSql {
    /**
     * Maps column name to new value. SET items follow this map's iteration order, which a HashMap
     * leaves unspecified.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    public DBUpdate(Class<T> cls) {
        super(cls);
    }

    public void setUpdateMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public String sql() {
        String where = getWhere().sql();

        StringBuilder stringBuilder = new StringBuilder();
        List<String> list = new ArrayList<>(map.keySet());
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            Object value = map.get(key);
            value = escape(value);
            stringBuilder.append(key);
            stringBuilder.append("=");
            // Numbers are written bare and everything else goes in single quotes, so age 3 and
            // name x give age=3,name='x' in whatever order the map yields them.
            if (value instanceof Number) {
                stringBuilder.append(value);
            } else {
                stringBuilder.append("'").append(value).append("'");
            }
            if (i != list.size() - 1) {
                stringBuilder.append(",");
            }
        }

        String sql = "UPDATE %s SET %s WHERE %s";
        // SqlWhere.sql() pads its text with spaces, so an empty condition arrives as blanks; trim
        // catches that case and drops the WHERE.
        if (where == null || where.trim().isEmpty()) {
            sql = "UPDATE %s SET %s";
        }
        sql = String.format(sql, getTableName(), stringBuilder.toString(),
                where);

        return sql;
    }
}
