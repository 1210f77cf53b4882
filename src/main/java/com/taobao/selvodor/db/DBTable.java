/*
 * Names the database, table and version of an entity class, and is kept at run time so the first
 * open's version check can read it by reflection.
 */
package com.taobao.selvodor.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTable {
    String dbName();//数据库名称 同一数据库不要使用多个表名

    String tableName();//注意：不要修改表名

    int tableVersion();//表版本 升级降级时执行版本策略
}
