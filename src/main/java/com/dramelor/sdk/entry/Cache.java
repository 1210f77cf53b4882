/*
 * Row mapping for the tb_cache table, with each field annotated by its column name: a URL, the
 * data string stored for it, and an end-time value held as a nullable Long.
 */
package com.dramelor.sdk.entry;

import app.database.annotation.ColumnName;
import app.database.annotation.TableName;

import java.io.Serializable;

@TableName("tb_cache")
public class Cache implements Serializable{
    @ColumnName("url")
    public String url;
    @ColumnName("data")
    public String data;
    @ColumnName("endtime")
    public Long endtime;
}
