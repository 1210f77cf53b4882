/*
 * Renders an INSERT statement from the insert map as literal SQL. Numbers and nulls go in bare;
 * everything else becomes a quoted literal with single quotes doubled by escape. Example:
 * name=it's and age=3 give INSERT INTO t (name,age) VALUES ('it''s',3). Column and value lists are
 * built in one pass over the same key list, so they always line up.
 */
package com.taobao.selvodor.db.logic;

import android.content.ContentValues;

import java.util.ArrayList;

public class DBInsert<T> extends DBClass<T> implements ToSql {

    private ContentValues map = new ContentValues();

    public DBInsert(Class<T> queryClass) {
        super(queryClass);
    }

    public ContentValues getInsertMap() {
        return map;
    }

    public void setInsertMap(ContentValues map) {
        this.map = map;
    }

    @Override
    public String sql() {
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        ArrayList<String> keys = new ArrayList<String>(map.keySet());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            sb1.append(key);
            Object escape = escape(map.get(key));
            if (escape == null || escape instanceof Number) {
                sb2.append(escape);
            } else {
                sb2.append("'").append(escape).append("'");
            }
            if (i != (keys.size() - 1)) {
                sb1.append(",");
                sb2.append(",");
            }
        }
        return String.format("INSERT INTO %s (%s) VALUES (%s)", getTableName(), sb1.toString(), sb2.toString());
    }
}
