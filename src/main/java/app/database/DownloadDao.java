/*
 * Defines the tb_download table with fifteen columns and reads every row of it back as Content
 * objects. BaseDao.open runs the create statement before building its column map, and "if not
 * exists" leaves an existing table unchanged on repeated opens.
 */
package app.database;

import com.dramelor.sdk.entry.Content;

import java.util.List;

public class DownloadDao extends BaseDao<Content> {

    @Override
    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists tb_download(");
        sql.append("title varchar(20),");
        sql.append("subject_id varchar(20),");
        sql.append("site_id varchar(10),");
        sql.append("art_start_page varchar(10),");
        sql.append("art_end_page varchar(10),");
        sql.append("year varchar(10),");
        sql.append("vol varchar(10),");
        sql.append("issue varchar(10),");
        sql.append("content_id varchar(10),");
        sql.append("doc_type varchar(10),");
        sql.append("art_pdf_path varchar(50),");
        sql.append("journal_cn varchar(20),");
        sql.append("is_inguide int ,");
        // Declared not null, so an insert must carry a non-null value mapped to isZan.
        sql.append("isZan int not null,");
        sql.append("type Integer)");

        return sql.toString();
    }

    @Override
    public List<Content> queryAll() {
        // Reads tb_download by name; the Content instance only supplies the row class.
        return queryRaw("select * from tb_download", new Content());
    }
}
