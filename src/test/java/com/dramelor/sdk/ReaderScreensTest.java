/*
 * Walks the main screens against a ReaderServer: home, the journal list and my library reached
 * from home's buttons, and the download screen that hands off to the HTML reader. Each screen is
 * started through the SDK or a click, the intent Robolectric recorded is built into the next
 * activity, and its rows are then read as text with ReaderTestSupport.rows. Rows arrive from the
 * server on later looper passes, so rowsOnceShown polls until a row holding the expected text
 * appears.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.sdk.impl.SdkApiImpl;
import app.util.ContentUtils;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.activity.ZhMeActivity;
import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.admin.ZhWebActivity;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.view.ZhRecyclerView;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderScreensTest {

    private ReaderServer server;

    @Before
    public void setUp() throws Throwable {
        server = ReaderServer.start();
        ReaderTestSupport.initSdk("reader-2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts home the way a host does: a plain Activity asks the SDK, and the intent that call
     * recorded becomes the home activity.
     */
    private ZhHomeActivity openHome() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DramelorSDK.goToZhHomeActivity(host);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ZhHomeActivity.class, started).setup().get();
    }

    /** Waits until a row of the list shows the text, and gives the rows it shows. */
    private static List<String> rowsOnceShown(ZhRecyclerView list, String text) throws Exception {
        List<String> rows = new ArrayList<>();
        try {
            // The rows are cleared and read again on each pass, so the list holds only the latest
            // snapshot.
            ReaderTestSupport.waitFor(() -> {
                rows.clear();
                rows.addAll(ReaderTestSupport.rows(list.listView));
                return rows.stream().anyMatch(row -> row.contains(text));
            });
        } catch (AssertionError e) {
            // On a timeout the rows last seen go into the message, showing what the screen held
            // instead.
            throw new AssertionError("shown: " + rows);
        }
        return rows;
    }

    /** Home: the library buttons, the recommended articles and the month's most read, each row laid out. */
    @Test
    public void homeShowsButtonsRecommendsAndRankings() throws Exception {
        ZhHomeActivity home = openHome();
        List<String> rows = rowsOnceShown(home.recyclerView, "春季过敏防治 《临床医学杂志》");
        assertEquals("我的书架 指南库 病例库 杂志库", rows.get(0));
        assertTrue(rows.toString(), rows.contains("睡眠与健康 《护理研究》"));
        // The runs of spaces come from the texts themselves, since rows puts only one space
        // between texts.
        assertTrue(rows.toString(), rows.contains("高血压的诊疗指南 《临床医学杂志》   2023,12(1)    1--6"));
        assertFalse(home.isFinishing());
    }

    /** Journal list, from the home's button: the journals of the catalogue. */
    @Test
    public void journalListShowsCatalogue() throws Exception {
        ZhHomeActivity home = openHome();
        rowsOnceShown(home.recyclerView, "我的书架 指南库 病例库 杂志库");
        // The first row holds the library buttons; zh_jourlib starts the journal list.
        home.recyclerView.listView.getChildAt(0).findViewById(R.id.zh_jourlib).performClick();
        ZhSiteListActivity sites = Robolectric.buildActivity(ZhSiteListActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        List<String> rows = rowsOnceShown(sites.zhRecyclerView, "月刊 临床医学杂志 出版日期：月刊");
        // rows.get(1) is the second laid-out row; the wait above only guaranteed that some row
        // held the monthly journal.
        assertTrue(rows.toString(), rows.get(1).startsWith("双月刊 护理研究 出版日期：双月刊"));
    }

    /** My library, from the home's button: the guides the host keeps there through the SDK. */
    @Test
    public void myLibraryShowsKeptGuides() throws Exception {
        Content guide = new Content();
        guide.setContent_id("101");
        guide.setTitle("高血压的诊疗指南");
        guide.setDoc_type("指南");
        guide.setJournal_cn("临床医学杂志");
        // The guide is kept for user reader-2 through SdkApiImpl before home opens, so the library
        // finds it on its first load; doc type 指南 puts it in the guide list.
        SdkApiImpl.getInstance().toAddDownLoad(guide);
        ZhHomeActivity home = openHome();
        rowsOnceShown(home.recyclerView, "我的书架 指南库 病例库 杂志库");
        home.recyclerView.listView.getChildAt(0).findViewById(R.id.zh_booklib).performClick();
        ZhMeActivity library = Robolectric.buildActivity(ZhMeActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        // The first entry of the library's list is expected to show the guide's title and journal.
        rowsOnceShown(library.list.get(0).fragment.zhRecyclerView, "高血压的诊疗指南 临床医学杂志");
    }

    /** Download screen: checks access, downloads, then opens the HTML reader on the article. */
    @Test
    public void downloadScreenOpensReader() throws Exception {
        Content content = new Content();
        content.setContent_id("101");
        content.setTitle("高血压的诊疗指南");
        content.setTpl_content("article_html_content.html");
        Intent intent = new Intent().putExtra("intent_content", content);
        // Setup alone starts the access check and the download; the test only waits for the next
        // activity the screen starts.
        ZhContentDownLoadActivity activity = Robolectric.buildActivity(ZhContentDownLoadActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        ReaderTestSupport.waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ZhWebActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(new File(ContentUtils.getContentDir("101"), "dncrypt.html").exists());
    }
}
