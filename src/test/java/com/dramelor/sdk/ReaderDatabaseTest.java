/*
 * Checks the reader's local store through the SDK api and the DAOs, each test first initialising
 * the SDK for its own user. The library test adds articles, moves a guide into the general list
 * and switches users to show that rows are filtered by the current user. The like test round-trips
 * one journal, and the DAO test checks the return codes the screens rely on: a row id on insert,
 * -1 on refusal, a count on delete.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.database.DaoHolder;
import app.sdk.impl.SdkApiImpl;

import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbHistory;
import com.dramelor.sdk.entry.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderDatabaseTest {

    /**
     * Builds an article with only an id, a doc type and a title derived from the id ("101" gives
     * "article 101"); isZan stays unset, which is what makes the direct DAO insert at the end of
     * daoErrorPathsAndHistory fail.
     */
    private static Content article(String id, String docType) {
        Content content = new Content();
        content.setContent_id(id);
        content.setTitle("article " + id);
        content.setDoc_type(docType);
        return content;
    }

    /** My library: a server article (isZan unset) is added, moved between lists, kept per user. */
    @Test
    public void downloadsAreKeptPerUserAndMoveBetweenLists() throws Throwable {
        ReaderTestSupport.initSdk("user-a");
        assertTrue(DramelorManager.getSDKApiInstance().toAddDownLoad(article("101", "指南")));
        assertTrue(DramelorManager.getSDKApiInstance().toAddDownLoad(article("102", "期刊")));
        // adding again keeps one row
        DramelorManager.getSDKApiInstance().toAddDownLoad(article("101", "指南"));
        // Doc type 指南 puts 101 in the guide list and 期刊 puts 102 in the document list; each list
        // holds one row, so the second add of 101 did not duplicate it.
        assertEquals(1, DramelorManager.getSDKApiInstance().getMyGuideDownloadList().size());
        assertEquals(1, DramelorManager.getSDKApiInstance().getMyDocumentDownloadList().size());

        // Moving the guide takes it out of the guide list and into the document list, giving 0 and
        // 2.
        DramelorManager.getSDKApiInstance().guideMoveToAll(article("101", "指南"));
        assertEquals(0, DramelorManager.getSDKApiInstance().getMyGuideDownloadList().size());
        assertEquals(2, DramelorManager.getSDKApiInstance().getMyDocumentDownloadList().size());

        // Changing the user id alone, with no second init, makes the same queries see user-b's
        // empty lists; switching back shows user-a's two rows again, so nothing was deleted.
        DramelorSDK.setUserId("user-b");
        assertEquals(0, DramelorManager.getSDKApiInstance().getMyDocumentDownloadList().size());
        DramelorSDK.setUserId("user-a");
        assertEquals(2, DramelorManager.getSDKApiInstance().getMyDocumentDownloadList().size());
    }

    /** Liked journals: like, check, unlike. */
    @Test
    public void likedJournals() throws Throwable {
        ReaderTestSupport.initSdk("user-c");
        Site site = new Site();
        site.site_id = "1";
        site.journal_cn = "临床医学杂志";
        assertTrue(DramelorManager.getSDKApiInstance().toLike(site));
        assertTrue(DramelorManager.getSDKApiInstance().isLike(site));
        assertEquals(1, DramelorManager.getSDKApiInstance().getMySiteList().size());
        DramelorManager.getSDKApiInstance().delectLike(site);
        assertEquals(0, DramelorManager.getSDKApiInstance().getMySiteList().size());
    }

    /** The DAO rules the screens rest on: duplicates and null beans are refused, history is found and removed. */
    @Test
    public void daoErrorPathsAndHistory() throws Throwable {
        ReaderTestSupport.initSdk("user-d");
        DbHistory history = new DbHistory();
        history.history = "高血压";
        history.creat = 1L;
        history.dbform = "指南";
        assertTrue(DaoHolder.getHistoryDao().insert(history) > 0);
        // Casting to long makes assertEquals compare primitive values with -1L.
        assertEquals(-1L, (long) DaoHolder.getHistoryDao().insert(history));
        assertEquals(-1L, (long) DaoHolder.getHistoryDao().insert(null));

        // The probe sets only the history text, so the lookup matches on that text alone.
        DbHistory probe = new DbHistory();
        probe.history = "高血压";
        List<?> found = DaoHolder.getHistoryDao().findByHistory(probe);
        assertEquals(1, found.size());
        assertEquals(1, DaoHolder.getHistoryDao().deleteHistory(history));
        assertEquals(0, DaoHolder.getHistoryDao().queryAll().size());

        // tb_download.isZan is "not null": an insert that leaves it out is refused
        assertEquals(-1L, (long) DaoHolder.getContentDao().insert(article("9", "期刊")));
    }
}
