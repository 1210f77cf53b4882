/*
 * Maps one search-history entry to the tb_history table with four columns; as an AuthorBean it
 * shows the stored history text as its title and always reports item type 2.
 */
package com.dramelor.sdk.entry;

import app.database.annotation.ColumnName;
import app.database.annotation.TableName;

/**
 * 搜索历史
 *
 */

@TableName(value = "tb_history")
public class DbHistory implements AuthorBean {

    @ColumnName("dbform")
    public String dbform; //数据库来源
    @ColumnName("history")
    public String history;//历史字串
    @ColumnName("creat")
    public Long creat;//创建时间
    @ColumnName("type")
    public int type;//历史类型

    @Override
    public String getItemTitle() {
        return history;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
