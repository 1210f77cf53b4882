/*
 * Accumulates sort terms in call order and renders them as one ORDER BY clause, or as an empty
 * string when there are none.
 */
package com.taobao.selvodor.db.logic;

import java.util.ArrayList;
import java.util.List;

public class SqlOrderBy implements ToSql {
    private List<SqlBinLog> orderByList = new ArrayList<>();

    public int getEsOrderByCount(){
        return orderByList.size();
    }

    /**
     * The direction is stored as a raw "sql" token, so it is written unquoted right after the key.
     */
    public void orderBy(String key, String sort) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("sql", sort));

        orderByList.add(sqlBinLog);
    }

    public void orderByAsc(String key) {
        orderBy(key, " ASC ");
    }

    public void orderByDesc(String key) {
        orderBy(key, " DESC ");
    }

    @Override
    public String sql() {
        StringBuilder stringBuilder = new StringBuilder();

        // orderByAsc("a") then orderByDesc("b") renders " ORDER BY a ASC ,b DESC "; with no terms
        // the keyword is left out entirely.
        if (orderByList.size() > 0) {
            stringBuilder.append(" ORDER BY ");
        }

        for (int i = 0; i < orderByList.size(); i++) {
            SqlBinLog sqlBinLog = orderByList.get(i);

            stringBuilder.append(sqlBinLog.sql());
            if (i != orderByList.size() - 1) {
                stringBuilder.append(",");
            }
        }

        return stringBuilder.toString();
    }
}
