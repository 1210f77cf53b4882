/*
 * Defines tb_history with history, dbform, creat and type columns, and reads all its rows back as
 * DbHistory objects.
 */
package app.database;

import com.dramelor.sdk.entry.DbHistory;

import java.util.List;

public class HistoryDao extends BaseDao<DbHistory> {

    @Override
    public List<DbHistory> queryAll() {
        // Newest creat value first.
        return queryRaw("select * from tb_history order by creat desc", new DbHistory());
    }

    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("create table if not exists tb_history(");
        sql.append("history varchar(20),");
        sql.append("dbform varchar(10),");
        sql.append("creat long,");
        sql.append("type int)");

        return sql.toString();
    }

}
