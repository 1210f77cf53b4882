/*
 * Drives article loading, access checks, downloads and PDF mailing against a ReaderServer started
 * before and stopped after each test. Each helper turns one SDK callback into a return value: it
 * registers a listener that fills a holder, then waitFor runs the main looper until the holder is
 * filled, so callbacks delivered there are seen. The access types seen here are 0 for a full
 * article, 1 for a trial, 2 for a PDF and -1 for a refusal, and each downloadable type lands as a
 * different file.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.ContentUtils;

import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.admin.OnContentDownLoadListener;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.admin.PermissionListener;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.inter.OnSendEmailListener;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderDownloadTest {

    private ReaderServer server;

    @Before
    public void setUp() throws Throwable {
        // The server starts before initSdk, so it is already listening when the SDK is set up.
        server = ReaderServer.start();
        ReaderTestSupport.initSdk("reader-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first article the server gives for the id, or null on an error or an empty
     * answer; a null entry is added in those cases so the wait ends instead of timing out.
     */
    private static Content load(String id) throws Exception {
        final List<Content> found = new ArrayList<>();
        DramelorSDK.getDramelorApiInstance().getContentById(new OnLoadListener<Content>() {
            @Override
            public void onLoadSucceed(List<Content> list, int totalNum) {
                found.addAll(list);
                if (list.isEmpty()) {
                    found.add(null);
                }
            }

            @Override
            public void onLoadError(String msg) {
                found.add(null);
            }
        }, id);
        ReaderTestSupport.waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    /**
     * Returns {type, message} from the permission check; the wait keys on the type, which is boxed
     * into the array so that an unanswered check stays null.
     */
    private static Object[] check(Content content) throws Exception {
        final Object[] answer = new Object[2];
        DramelorSDK.getDramelorApiInstance().toCheckPermission(content, new PermissionListener() {
            @Override
            public void onCheckPermission(int type, String msg) {
                answer[0] = type;
                answer[1] = msg;
            }
        });
        ReaderTestSupport.waitFor(() -> answer[0] != null);
        return answer;
    }

    /**
     * Registering the listener starts the download in these tests; the result is "ok" or "error: "
     * plus the message, so callers test with startsWith("error") when the message varies.
     */
    private static String download(Content content) throws Exception {
        final String[] result = new String[1];
        DramelorSDK.getDramelorApiInstance().setOnDownLoadListen(content, new OnContentDownLoadListener() {
            @Override
            public void onDonnLoadStart() {
            }

            @Override
            public void onDownLoading(long downloadDone, long max) {
            }

            @Override
            public void onDownLoadSucceed() {
                result[0] = "ok";
            }

            @Override
            public void onDownLoadError(String errMsg) {
                result[0] = "error: " + errMsg;
            }
        });
        ReaderTestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Full html article: access granted, downloaded and unpacked into the page the reader shows. */
    @Test
    public void fullArticleIsCheckedDownloadedAndUnpacked() throws Exception {
        Content content = load("101");
        assertEquals("高血压的诊疗指南", content.getTitle());
        assertEquals(0, check(content)[0]);
        assertEquals("ok", download(content));
        // A full article is unpacked into its content directory as dncrypt.html.
        File page = new File(ContentUtils.getContentDir("101"), "dncrypt.html");
        assertTrue(page.exists());
    }

    /** Trial and pdf articles take their own forms; a refused one gives the server's reason. */
    @Test
    public void trialPdfAndRefusedArticles() throws Exception {
        Content trial = load("102");
        assertEquals(1, check(trial)[0]);
        assertEquals("ok", download(trial));
        // A trial lands in the temp directory as <id>_st.html, and a PDF in the content directory
        // as ecg_<id>.pdf.
        assertTrue(new File(ContentUtils.getContentTempDir("102"), "102_st.html").exists());

        Content pdf = load("103");
        assertEquals(2, check(pdf)[0]);
        assertEquals("ok", download(pdf));
        assertTrue(new File(ContentUtils.getContentDir("103"), "ecg_103.pdf").exists());

        Object[] refused = check(load("104"));
        assertEquals(-1, refused[0]);
        assertEquals("超过一天最大阅读数", refused[1]);
    }

    /** Download error paths: the server has no such article, or no server answers. */
    @Test
    public void downloadErrors() throws Exception {
        Content missing = new Content();
        missing.setContent_id("999");
        missing.setType(0);
        assertTrue(download(missing).startsWith("error"));
        // The failed download leaves no 999.zip behind in the zip directory.
        assertFalse(new File(ContentUtils.getZipDir(), "999.zip").exists());

        assertNull(load("999"));
        Object[] noContent = new Object[1];
        // There is no waitFor here: a null article is refused with -1 before toCheckPermission
        // returns.
        DramelorSDK.getDramelorApiInstance().toCheckPermission(null, (type, msg) -> noContent[0] = type);
        assertEquals(-1, noContent[0]);

        server.stop();
        // With the server stopped, the server address property points at port 1 on the loopback,
        // where the permission check gets no answer; the offline article is built locally because
        // load would fail the same way.
        System.setProperty("dramelor.server", "http://127.0.0.1:1");
        Content offline = new Content();
        offline.setContent_id("101");
        offline.setType(0);
        offline.setTpl_content("article_html_content.html");
        assertEquals(-1, check(offline)[0]);
    }

    /** E-mail a PDF: the server records the address; a bad address is refused, by the SDK or by the server. */
    @Test
    public void emailPdf() throws Exception {
        Content pdf = load("103");
        final String[] result = new String[1];
        OnSendEmailListener listener = new OnSendEmailListener() {
            @Override
            public void onSendEmailSucceed() {
                result[0] = "sent";
            }

            @Override
            public void onSendEmailError(String msg) {
                result[0] = "error";
            }
        };
        DramelorSDK.getDramelorApiInstance().toSendEmail("doctor@hospital.example", pdf, listener);
        ReaderTestSupport.waitFor(() -> result[0] != null);
        assertEquals("sent", result[0]);
        // The server records each mail as the address and the article id, separated by a space.
        assertEquals("doctor@hospital.example 103", server.mails.get(0));

        result[0] = null;
        // An empty address is refused before toSendEmail returns, so the result is checked without
        // waiting.
        DramelorSDK.getDramelorApiInstance().toSendEmail("", pdf, listener);
        assertEquals("error", result[0]);

        // An address without a domain reaches the server, which refuses it; the listener hears the error.
        result[0] = null;
        DramelorSDK.getDramelorApiInstance().toSendEmail("doctor@hospital", pdf, listener);
        ReaderTestSupport.waitFor(() -> result[0] != null);
        assertEquals("error", result[0]);
        assertEquals(1, server.mails.size());
    }
}
