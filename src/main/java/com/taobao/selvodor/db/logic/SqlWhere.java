/*
 * Builds a WHERE condition as a tree. Each SqlWhere keeps an ordered token list of conditions,
 * AND/OR connectors and %s placeholders, plus the child groups opened by linkAnd or linkOr.
 * Calling linkEnd on a child writes a placeholder into its parent's list and returns the parent,
 * so placeholders and children pair up by order. Rendering concatenates the tokens, renders each
 * child recursively, and substitutes the child text into the placeholders with String.format. The
 * result is wrapped in parentheses when it holds more than one condition or group.
 */
package com.taobao.selvodor.db.logic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlWhere implements ToSql {
    /**
     * Tokens in call order: condition logs made of key, symbol and value, single-token connectors,
     * and raw "sql" placeholders.
     */
    private List<SqlBinLog> whereLogs = new ArrayList<>();
    /**
     * Child groups in the order they were opened; String.format fills the placeholders with their
     * texts in this order.
     */
    private List<SqlWhere> innerWhereExampleList = new ArrayList<>();

    /**
     * Set only on groups created by linkAnd or linkOr. Null marks the root, where linkEnd throws.
     */
    private SqlWhere parentsExample;
    /**
     * Connector written before this group's text in the parent, unless its placeholder is the
     * parent's first token.
     */
    private String link;
    /**
     * Counts only the conditions added directly to this group, not connectors. Together with the
     * child count it decides whether parentheses are added.
     */
    private int selfRelation = 0;
    /**
     * Token indexes of the placeholders, one per closed child. Tokens at these indexes are exempt
     * from %-escaping.
     */
    private List<Integer> linkPosition = new ArrayList<>();

    /**
     * Looks up the placeholder position of child index. A placeholder at token 0 begins the group,
     * so no connector goes before it; the child must have been closed, or get throws
     * IndexOutOfBoundsException.
     */
    private boolean isAddLink(int index) {
        return linkPosition.get(index) != 0;
    }

    /**
     * The and and or methods add a connector only when tokens already exist, so the first
     * condition of a group gets none. A placeholder left by linkEnd counts as an existing token.
     */
    public SqlWhere andEquals(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }

        SqlWhere sqlWhere = whereEquals(key, value);
        return sqlWhere;
    }

    public SqlWhere andGreaterThan(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }

        SqlWhere sqlWhere = whereGreaterThan(key, value);
        return sqlWhere;
    }

    public SqlWhere andGreaterThanOrEqualTo(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));

        }

        SqlWhere sqlWhere = whereGreaterThanOrEqualTo(key, value);
        return sqlWhere;
    }

    public SqlWhere andLessThan(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }


        SqlWhere sqlWhere = whereLessThan(key, value);
        return sqlWhere;
    }

    public SqlWhere andLessThanOrEqualTo(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));

        }

        SqlWhere sqlWhere = whereLessThanOrEqualTo(key, value);
        return sqlWhere;
    }

    public SqlWhere andLike(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }

        SqlWhere sqlWhere = whereLike(key, value);

        return sqlWhere;
    }

    public SqlWhere andNotEquals(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }

        SqlWhere sqlWhere = whereNotEquals(key, value);
        return sqlWhere;
    }

    public SqlWhere andNotLike(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " AND "));
        }

        SqlWhere sqlWhere = whereNotLike(key, value);
        return sqlWhere;
    }

    /**
     * The index is recorded before the add, so the stored position is the new token's own index.
     */
    public void appendWhereBuilder(String sql) {
        linkPosition.add(whereLogs.size());
        whereLogs.add(new SqlBinLog("sql", sql));
    }

    /**
     * Returns the new child, not this. Later calls must go to the returned object until linkEnd
     * hands back the parent.
     */
    public SqlWhere linkAnd() {
        SqlWhere sqlExample = new SqlWhere();
        sqlExample.parentsExample = this;
        sqlExample.link = " AND ";
        innerWhereExampleList.add(sqlExample);
        return sqlExample;
    }

    public SqlWhere linkEnd() {
        if (null == parentsExample) {
            throw new RuntimeException(" NO LINK ");

        }

        // The "%s" token is where String.format later inserts this group's rendered text.
        parentsExample.appendWhereBuilder("%s");

        return parentsExample;
    }

    public SqlWhere linkOr() {
        SqlWhere sqlExample = new SqlWhere();
        sqlExample.parentsExample = this;
        sqlExample.link = " OR ";
        innerWhereExampleList.add(sqlExample);
        return sqlExample;
    }

    public SqlWhere orEquals(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereEquals(key, value);
        return sqlWhere;
    }

    public SqlWhere orGreaterThan(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereGreaterThan(key, value);
        return sqlWhere;
    }

    public SqlWhere orGreaterThanOrEqualTo(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereGreaterThanOrEqualTo(key, value);
        return sqlWhere;
    }

    public SqlWhere orLessThan(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereLessThan(key, value);
        return sqlWhere;
    }

    public SqlWhere orLessThanOrEqualTo(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereLessThanOrEqualTo(key, value);
        return sqlWhere;
    }

    public SqlWhere orLike(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereLike(key, value);
        return sqlWhere;
    }

    public SqlWhere orNotEquals(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereNotEquals(key, value);
        return sqlWhere;
    }

    public SqlWhere orNotLike(String key, Object value) {
        if (whereLogs.size() > 0) {
            whereLogs.add(new SqlBinLog("relation", " OR "));
        }

        SqlWhere sqlWhere = whereNotLike(key, value);
        return sqlWhere;
    }

    @Override
    public String sql() {
        return sql(whereLogs, innerWhereExampleList);
    }

    public SqlWhere whereEquals(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " = "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereGreaterThan(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " > "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereGreaterThanOrEqualTo(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " >= "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereLessThan(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " < "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereLessThanOrEqualTo(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " <= "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereLike(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " LIKE "));

        // Wraps the value in wildcards: whereLike("name","ab") stores %ab%, which renders as name
        // LIKE '%ab%'.
        value = "%" + value + "%";
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereNotEquals(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " <> "));
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    public SqlWhere whereNotLike(String key, Object value) {
        SqlBinLog sqlBinLog = new SqlBinLog();
        sqlBinLog.addBinLog(new SqlBin("key", key));
        sqlBinLog.addBinLog(new SqlBin("symbol", " NOT LIKE "));
        value = "%" + value + "%";
        sqlBinLog.addBinLog(new SqlBin("value", value));

        whereLogs.add(sqlBinLog);
        selfRelation++;
        return this;
    }

    /**
     * Reads this object's linkPosition, so it only makes sense when called with this group's own
     * token and child lists.
     */
    private String sql(List<SqlBinLog> logs, List<SqlWhere> whereExamples) {

        StringBuilder sb = new StringBuilder();
        StringBuilder formatSb = new StringBuilder();

        for (int i = 0; i < logs.size(); i++) {

            SqlBinLog sqlBinLog = logs.get(i);
            if (sqlBinLog.isRelation()) {
                //判断 OUT_OF_INDEX ,验证下
                SqlBinLog lastBinLog = logs.get(i + 1);
                String key = lastBinLog.getKey();
            } else {
                String key = logs.get(i).getKey();
            }
            sb.append(sqlBinLog.sql());
            // formatSb is used as a format string only when children exist. Doubling % keeps LIKE
            // wildcards literal, while placeholder tokens keep their %s for substitution.
            formatSb.append(linkPosition.contains(i) ? sqlBinLog.sql() : sqlBinLog.sql().replace("%", "%%"));
        }
        String sql = sb.toString();

        sb = new StringBuilder();
        List<String> exampleSqlList = new ArrayList<>();

        for (int i = 0; i < whereExamples.size(); i++) {
            SqlWhere sqlExample = whereExamples.get(i);

            String temp = sqlExample.sql();
            if (TextUtils.isEmpty(temp)) {
                continue;
            }

            sb = new StringBuilder();

            // Example: parent a = 1 with an OR child holding b = 2 OR c = 3 has its placeholder at
            // token 1, so the child text gets " OR " in front.
            if (isAddLink(i)) {
                sb.append(sqlExample.link);
            }
            sb.append(temp);
            exampleSqlList.add(sb.toString());
        }
        if (exampleSqlList.size() > 0) {
            // Without children the text in sql is used directly, so its single % signs are never
            // doubled.
            sql = String.format(formatSb.toString(), exampleSqlList.toArray());
        }
        // A single condition stays bare, as " a = 1 ". The parent in the example above has 1 + 1 >
        // 1 and becomes (a = 1 OR  (b = 2 OR c = 3) ).
        if (selfRelation + whereExamples.size() > 1) {
            sql = String.format("(%s)", sql);
        }

        // The padding keeps this text apart from its surroundings. An empty group yields two
        // spaces, which DBUpdate treats as having no WHERE.
        sql = " " + sql + " ";
        return sql;
    }
}
