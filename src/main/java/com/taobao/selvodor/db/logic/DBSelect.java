/*
 * Builds a SELECT for the entity's table from the inherited condition plus a column list, an ORDER
 * BY clause and optional paging. The fluent setters return this, so calls can be chained before
 * sql().
 */
package com.taobao.selvodor.db.logic;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public class DBSelect<T> extends DBWhere implements ToSql {
    private SqlInclude include = new SqlInclude();
    private SqlOrderBy orderBy = new SqlOrderBy();

    /**
     * pageIndex and pageSize both 0 mean no LIMIT clause; any other pair adds LIMIT start , size.
     */
    private int pageIndex = 0;
    private int pageSize = 0;
    /**
     * -1 means unset; setFrom with a value of 0 or more overrides the start computed from
     * pageIndex.
     */
    private int from = -1;

    public DBSelect(Class<T> queryClass) {
        super(queryClass);
    }

    private int getFrom() {
        // A start set by setFrom wins. Else pageIndex starts at 1: page 3 of size 20 starts at
        // row 40. Pages 0 and 1 both start at row 0.
        if (from >= 0) {
            return from;
        }
        int start = (pageIndex - 1) * pageSize;
        if (start < 0) {
            start = 0;
        }
        return start;
    }

    private int getPageSize() {
        return pageSize;
    }

    public DBSelect addInclude(String includes) {
        include.addInclude(includes);
        return this;
    }

    public SqlInclude getInclude() {
        return include;
    }

    public SqlOrderBy getOrderBy() {
        return orderBy;
    }

    /**
     * @param field 正序
     * @return
     */
    public DBSelect orderByAsc(String field) {
        orderBy.orderByAsc(field);
        return this;
    }

    /**
     * @param field 反序
     * @return
     */
    public DBSelect orderByDesc(String field) {
        orderBy.orderByDesc(field);
        return this;
    }


    public DBSelect selectPage(int page, int size) {
        pageIndex = page;
        pageSize = size;
        return this;
    }

    /**
     * 设置起始位置
     *
     * @param from
     */
    public void setFrom(int from) {
        this.from = from;
    }

    public DBSelect setIncludeList(List<String> includes) {
        include.setIncludeList(includes);
        return this;
    }

    public DBSelect setIncludes(String... includes) {
        include.setIncludes(includes);
        return this;
    }

    @Override
    public String sql() {
        String sql = "SELECT %s FROM  %s %s %s %s ";
        String limitSql = "SELECT %s FROM %s %s %s %s LIMIT %d , %d";

        String wheres = getWhere().sql();
        String includes = getInclude().sql();
        String orderBys = getOrderBy().sql();
        // The WHERE keyword is dropped when the condition text is blank, so an empty condition
        // selects every row.
        String where_key = TextUtils.isEmpty(wheres.trim()) ? "" : "WHERE";

        if (pageIndex == 0 && pageSize == 0) {
            return String.format(sql, includes, getTableName(), where_key, wheres, orderBys);
        }

        // Locale.US keeps %d as ASCII digits whatever the device locale. Example: selectPage(3,
        // 20) gives LIMIT 40 , 20, while selectPage(3, 0) gives LIMIT 0 , 0 and so returns no
        // rows.
        return String.format(Locale.US, limitSql, includes, getTableName(), where_key, wheres, orderBys, getFrom(), getPageSize());

    }
}
