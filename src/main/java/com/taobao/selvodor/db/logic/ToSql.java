/*
 * Contract by which each query part renders itself as a SQL fragment.
 */
package com.taobao.selvodor.db.logic;

public interface ToSql {
    public String sql();
}
