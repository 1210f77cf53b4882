package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.util.ContentUtils;

import com.dramelor.sdk.activity.ZhContentDownLoadActivity;
import com.dramelor.sdk.activity.ZhHomeActivity;
import com.dramelor.sdk.activity.ZhSiteListActivity;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.admin.ZhWebActivity;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.Recommend;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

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

    /** Home: library buttons first, then the recommended articles from the server. */
    @Test
    public void homeShowsButtonsAndRecommendList() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DramelorSDK.goToZhHomeActivity(host);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        ZhHomeActivity home = Robolectric.buildActivity(ZhHomeActivity.class, started).setup().get();
        ReaderTestSupport.waitFor(() -> home.list.size() >= 7);
        assertEquals(1, home.list.get(0).getItemType());
        int recommends = 0;
        for (Object item : home.list) {
            if (item instanceof Recommend) {
                recommends++;
            }
        }
        assertEquals(3, recommends);
        assertFalse(home.isFinishing());
    }

    /** Journal list: the journals of the catalogue, shown page by page. */
    @Test
    public void journalListShowsCatalogue() throws Exception {
        ZhSiteListActivity sites = Robolectric.buildActivity(ZhSiteListActivity.class).setup().get();
        ReaderTestSupport.waitFor(() -> sites.list.size() == 2);
        assertEquals(2, sites.pageIndex);
        assertEquals("临床医学杂志", sites.list.get(0).journal_cn);
    }

    /** Download screen: checks access, downloads, then opens the HTML reader on the article. */
    @Test
    public void downloadScreenOpensReader() throws Exception {
        Content content = new Content();
        content.setContent_id("101");
        content.setTitle("高血压的诊疗指南");
        content.setTpl_content("article_html_content.html");
        Intent intent = new Intent().putExtra("intent_content", content);
        ZhContentDownLoadActivity activity = Robolectric.buildActivity(ZhContentDownLoadActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        ReaderTestSupport.waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ZhWebActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(new File(ContentUtils.getContentDir("101"), "dncrypt.html").exists());
    }
}
