/*
 * Holds an ordered run of typed tokens and renders them by plain concatenation, quoting only
 * tokens of type "value". SqlWhere and SqlOrderBy build their conditions, connectors and sort
 * terms from it.
 */
package com.taobao.selvodor.db.logic;

import java.util.ArrayList;
import java.util.List;

public class SqlBinLog implements ToSql {
    private List<SqlBin> sqlBinList = new ArrayList<>();


    public SqlBinLog(String type, Object value) {
        sqlBinList.add(new SqlBin(type, value));
    }

    public SqlBinLog() {

    }

    public void addBinLog(SqlBin binLog) {
        sqlBinList.add(binLog);
    }


    /**
     * Returns the value of the first "key" token as a string, so a null value becomes "null".
     * Returns null when no token has type "key".
     */
    public String getKey() {
        String key = null;
        for (SqlBin sqlBin : sqlBinList) {
            if ("key".equals(sqlBin.getType())) {
                return sqlBin.getValue() + "";
            }
        }

        return key;
    }


    /**
     * True only when the log holds exactly one token and it is a "relation", which is the form of
     * the AND/OR connectors that SqlWhere inserts.
     */
    public boolean isRelation() {
        return sqlBinList.size() == 1
                && "relation".equals(sqlBinList.get(0).getType());
    }

    @Override
    public String sql() {
        StringBuilder sb = new StringBuilder();

        for (SqlBin sqlBin : sqlBinList) {
            Object value = sqlBin.getValue();
            // Numbers stay bare, and other values are quoted with inner quotes doubled: key name,
            // symbol " = ", value it's renders name = 'it''s', and a null value renders 'null'.
            if ("value".equals(sqlBin.getType())) {
                if (value instanceof Number) {
                    sb.append(value);
                } else {
                    sb.append("'").append(quoteLiteral(value)).append("'");
                }
            } else {
                sb.append(value);
            }
        }

        return sb.toString();
    }

    private static String quoteLiteral(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

}
