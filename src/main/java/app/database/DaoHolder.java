/*
 * Gives lazily created, shared DAOs: history through HistoryDao with DbHistory, content through
 * DownloadDao with Content, and sites through LikeDao with Site. Each getter uses double-checked
 * locking on volatile fields, so a DAO is built once even when first calls overlap. resetAll drops
 * the cached DAOs and resets DatabaseHelper, which closes the database, so the next getter opens a
 * fresh one.
 */
package app.database;

import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbHistory;
import com.dramelor.sdk.entry.Site;

/**
 * App用户数据DaoHolder
 *
 */
public class DaoHolder {

    public static volatile BaseDao contentDao;
    public static volatile BaseDao siteDao;
    public static volatile BaseDao historyDao;
    public static volatile BaseDao reservedDao;

    /**
     * {@link DbHistory}
     */
    public static BaseDao getHistoryDao() {
        if (historyDao == null) {
            synchronized (DaoHolder.class) {
                if (historyDao == null) {
                    // createDao returns null if the DAO class can't be instantiated, leaving the
                    // field null so the next call tries again.
                    historyDao = DatabaseHelper.getInstance().createDao(HistoryDao.class, DbHistory.class);
                }
            }
        }
        return historyDao;
    }

    /**
     * {@link Content}
     */
    public static BaseDao getContentDao() {
        if (contentDao == null) {
            synchronized (DaoHolder.class) {
                if (contentDao == null) {
                    contentDao = DatabaseHelper.getInstance().createDao(DownloadDao.class, Content.class);
                }
            }
        }
        return contentDao;
    }

    /**
     * {@link Site}
     */
    public static BaseDao getSiteDao() {
        if (siteDao == null) {
            synchronized (DaoHolder.class) {
                if (siteDao == null) {
                    siteDao = DatabaseHelper.getInstance().createDao(LikeDao.class, Site.class);
                }
            }
        }
        return siteDao;
    }

    public static void resetAll() {
        contentDao = null;
        siteDao = null;
        historyDao = null;
        reservedDao = null;
        DatabaseHelper.reset();
    }

}
