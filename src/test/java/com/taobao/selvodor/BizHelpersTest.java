/*
 * Exercises helpers that sit outside any one screen. These are push parsing with its two listener
 * registries, the URL config lookup, upload through the upload manager with a read-back from the
 * server's file store, image URL rewriting and CDN resize rules, AI-summary timing events, and
 * toast replacement. Callback APIs are turned into values by collecting into lists or a one-slot
 * array. Asynchronous results are awaited with BizTestSupport.waitFor. Static listeners are
 * removed in finally blocks, so a failed assertion does not leave them registered for later tests.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Toast;

import com.briretec.server.FileStore;
import com.taobao.selvodor.view.widget.JKUrlImageView;
import com.taobao.selvodor.imgcdn.utils.AHImageCdnUtil;
import com.taobao.selvodor.utils.AiStatistics;
import com.ut.mini.UTAnalytics;
import com.taobao.orange.OrangeConfig;
import com.taobao.selvodor.manager.UploadFileData;
import com.taobao.selvodor.manager.UploadFileManager;
import com.taobao.selvodor.push.AgooNoPromptHelper;
import com.taobao.selvodor.push.AgooPushApiOutData;
import com.taobao.selvodor.push.PushApiOutData;
import com.taobao.selvodor.push.PushNotificationHelper;
import com.taobao.selvodor.push.agoo.AgooMsgParser;
import com.taobao.selvodor.push.agoo.AgooPushListener;
import com.taobao.selvodor.utils.JKOrangeUrlUtil;
import com.taobao.selvodor.utils.MessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BizHelpersTest {

    @Test
    public void pushMessageReachesTheNotificationListenersOrTheSilentOnes() {
        // Each listener is a method reference that appends to its own list, so the two sizes show
        // which registry a message reached.
        List<PushApiOutData> shown = new ArrayList<>();
        List<PushApiOutData> silent = new ArrayList<>();
        AgooPushListener showListener = shown::add;
        AgooPushListener silentListener = silent::add;
        PushNotificationHelper.addAgooPushListener(showListener);
        AgooNoPromptHelper.addListener(silentListener);
        try {
            AgooMsgParser.OrignMessage message = new AgooMsgParser.OrignMessage();
            message.messageId = "m1";
            // The exts field is a JSON string nested inside the content JSON, hence the double
            // escaping; its url key is read back through getAttr.
            message.content = "{\"title\":\"问诊提醒\",\"text\":\"您有新回复\",\"exts\":\"{\\\"url\\\":\\\"akdoctor://chat\\\"}\"}";
            AgooMsgParser.parseMsg(GlobalConfig.getApplication(), message);
            assertEquals(1, shown.size());
            assertEquals("问诊提醒", shown.get(0).getTitle());
            assertEquals("m1", shown.get(0).getMessageId());
            assertEquals("akdoctor://chat", ((AgooPushApiOutData) shown.get(0)).getAttr("url"));

            // A needPush of false in exts sends the message to the silent registry instead: the
            // shown list stays at one while the silent list gains one.
            message.content = "{\"title\":\"同步\",\"text\":\"\",\"exts\":\"{\\\"needPush\\\":false}\"}";
            AgooMsgParser.parseMsg(GlobalConfig.getApplication(), message);
            assertEquals(1, shown.size());
            assertEquals(1, silent.size());
        } finally {
            PushNotificationHelper.removeAgooPushListener(showListener);
            AgooNoPromptHelper.removeListener(silentListener);
        }
    }

    @Test
    public void malformedPushIsDropped() {
        // Input that is not JSON yields null from parse rather than an exception.
        assertNull(AgooMsgParser.parse(GlobalConfig.getApplication(), "not json"));
    }

    @Test
    public void orangeUrlComesFromTheUrlGroupAndIsEmptyWhenUnset() {
        // The config group is filled directly so getUrl reads this key from it. An unknown key
        // gives an empty string, not null, since isEmpty is called without a null check.
        OrangeConfig.getInstance().setConfigs("selvodor_url_config",
                Collections.singletonMap("copy_right_url", "https://h5.example/copyright"));
        assertEquals("https://h5.example/copyright", JKOrangeUrlUtil.getInstance().getUrl("copy_right_url"));
        assertTrue(JKOrangeUrlUtil.getInstance().getUrl("no_such_key").isEmpty());
    }

    /**
     * Wraps the callback upload in a blocking call. The single array slot receives either the
     * exception from onError or the data from onCompleted, and waitFor polls until one arrives or
     * five seconds pass. Callers tell the two apart by type.
     */
    private static Object[] upload(File file) {
        Object[] outcome = new Object[1];
        UploadFileManager.getInstance().uploadFile("doctorimages/a", file, "aichat", ".png", new UploadFileManager.OnUploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpload(double percent) {
            }

            @Override
            public void onError(Exception e) {
                outcome[0] = e;
            }

            @Override
            public void onCompleted(UploadFileData info) {
                outcome[0] = info;
            }
        });
        BizTestSupport.waitFor(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void uploadedFileIsKeptByTheServerAndMissingFileFails() throws Exception {
        File file = File.createTempFile("upload", ".png");
        Files.write(file.toPath(), "png-bytes".getBytes(StandardCharsets.UTF_8));
        // The returned path is the directory argument passed in, and the bytes fetched by the
        // returned storage URL must equal what was written.
        UploadFileData data = (UploadFileData) upload(file)[0];
        assertEquals("doctorimages/a", data.getPath());
        assertNotNull(data.getUrl());
        assertTrue(Arrays.equals("png-bytes".getBytes(StandardCharsets.UTF_8), FileStore.read(data.getOssUrl())));

        // A file that was never created makes the upload report through onError, so the slot holds
        // an Exception.
        assertTrue(upload(new File(file.getParent(), "missing.png"))[0] instanceof Exception);
    }

    @Test
    public void urlImageViewMovesOssImagesToTheCdnAndShowsItsPlaceholderForABlankUrl() {
        JKUrlImageView view = new JKUrlImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // An object-storage URL keeps its path but has its host swapped for the CDN host. A URL
        // holding only a space leaves the load URL null instead of loading it.
        view.setImageUrl("https://oss.aliyuncs.com/b/a.png");
        assertEquals("https://ossgw.alicdn.com/b/a.png", view.getImageLoadFeature().getImageUrl());
        view.setImageUrl(" ");
        assertNull(view.getImageLoadFeature().getImageUrl());
    }

    @Test
    public void aiSummaryTimingSendsEachStepOnceAndNoEndAfterTheReplyShows() {
        // The default tracker exposes its sent hits as a list; clearing it first keeps hits from
        // other tests out of the comparison.
        List<Map<String, String>> sent = UTAnalytics.getInstance().getDefaultTracker().sent;
        sent.clear();
        AiStatistics statistics = new AiStatistics();
        statistics.init("Page_Search", "all", "qwen-med", "高血压", null, "m1");
        statistics.start();
        // The second firstToken call adds no event, and end sends none once the reply text has
        // shown. So five calls produce exactly three points.
        statistics.firstToken();
        statistics.firstToken();
        statistics.firstReplayText();
        statistics.end();
        List<String> points = new ArrayList<>();
        for (Map<String, String> hit : sent) {
            points.add(hit.get("_field_arg1"));
        }
        assertEquals(Arrays.asList("ai_summary_start", "ai_summary_first", "ai_summary_replytext_first"), points);
        assertEquals("高血压", sent.get(0).get("keyword"));
        // The first and third hits carry the same query_id, so one id is kept across the whole
        // timing run.
        assertEquals(sent.get(0).get("query_id"), sent.get(2).get("query_id"));
    }

    @Test
    public void cdnImagesAreResizedForTheScreenAndOthersLeftAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For these two hosts the URL is trimmed and a resize, quality and webp process parameter
        // is appended. The parameter is joined with ? or with & when a query already exists. Given
        // width 1000, the result asks for w_850.
        assertEquals("https://image-briretec-inner.briretec.cn/a.png?x-oss-process=image/resize,w_850/quality,q_90/format,webp",
                AHImageCdnUtil.compressImgUrl(activity, " https://image-briretec-inner.briretec.cn/a.png ", 1000, 0));
        assertEquals("https://yilucomm.ali-health.com/a.png?t=1&x-oss-process=image/resize,w_850/quality,q_90/format,webp",
                AHImageCdnUtil.compressImgUrl(activity, "https://yilucomm.ali-health.com/a.png?t=1", 1000, 0));
        // This host takes a semicolon suffix form instead of a query parameter, and the
        // five-argument overload is used.
        assertEquals("https://peco-img.uc.cn/b.jpg;,90,webp;3,500x",
                AHImageCdnUtil.compressImgUrl(activity, "https://peco-img.uc.cn/b.jpg", 1000, 0, 50));
        // A GIF on that host and a host outside the list come back unchanged.
        assertEquals("https://peco-img.uc.cn/c.gif", AHImageCdnUtil.compressImgUrl(activity, "https://peco-img.uc.cn/c.gif", 1000, 0));
        assertEquals("https://other.example/d.png", AHImageCdnUtil.compressImgUrl(activity, "https://other.example/d.png", 1000, 0));
    }

    @Test
    public void aNewToastReplacesTheOneStillShowing() {
        // Each showToast cancels the toast still showing before showing its own. Idling the main
        // looper after each call lets any posted show run before the toast is read.
        MessageUtils.showToast("已复制", Toast.LENGTH_SHORT);
        ShadowLooper.idleMainLooper();
        Toast first = ShadowToast.getLatestToast();
        MessageUtils.showToast("已保存", Toast.LENGTH_SHORT);
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(first).isCancelled());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
