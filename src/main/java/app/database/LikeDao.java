/*
 * Defines tb_like with ten columns, all declared varchar, and reads every row back as Site objects
 * in the order SQLite returns them. The create statement uses if not exists, so BaseDao.open can
 * run it each time a DAO is opened.
 */
package app.database;

import com.dramelor.sdk.entry.Site;

import java.util.List;

public class LikeDao extends BaseDao<Site> {

    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists tb_like(");
        sql.append("site_id varchar(10),");
        sql.append("creat varchar(10),");
        sql.append("image_url varchar(100),");
        sql.append("journal_cn varchar(10),");
        sql.append("journal_series varchar(10),");
        sql.append("xueke_name varchar(10),");
        sql.append("xilie_name varchar(10) ,");
        sql.append("update_mode varchar(10),");
        sql.append("update_style varchar(10),");
        sql.append("domain varchar(30) )");
        return sql.toString();
    }

    @Override
    public List<Site> queryAll() {
        return queryRaw("select * from tb_like", new Site());
    }
}
