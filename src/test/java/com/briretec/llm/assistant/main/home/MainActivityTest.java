/*
 * Robolectric tests of home reached through its route, and of its drawer. Most tests sign in,
 * record a question on the server through AppServer, build home and open the drawer with a second
 * of drawn frames, since the drawer slides and its history list lays out only as frames are drawn.
 * History rows are then read through visibleTexts, long-pressed with real touch events or tapped.
 * Results are checked in toasts, started intents and the server's own history list. Tests whose
 * taps navigate register the routes first and drain older started intents before the tap they
 * check.
 */
package com.briretec.llm.assistant.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.inspect.task.ARouterTask;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.chat.AIAnswerChatActivity;
import com.briretec.llm.assistant.main.views.base.BaseDialog;
import com.briretec.scan.BarcodeScannerTest;
import com.briretec.scan.BaseScanActivity;
import com.briretec.server.AppServer;
import com.briretec.server.BizApis;
import com.briretec.server.UrlClassifier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import com.taobao.mobile.dipei.login.SignIn;

/**
 * The home screen (/main/portal) opened through the route table, as the app's router does, on a screen of the size its
 * margins are designed for (375 x 812 dp; Robolectric's default 320 x 470 dp is shorter than the page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif",
        qualifiers = "w375dp-h812dp")
public class MainActivityTest {
    /** The JVM has no GIF decoder (android-gif-drawable's native library): GIF views show their src or file as a plain image. */
    @Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
    public static class ShadowGifViewUtils {
        @Implementation
        protected static boolean setResource(android.widget.ImageView view, boolean isSrc, int resId) {
            return false;
        }

        @Implementation
        protected static boolean setGifImageUri(android.widget.ImageView view, android.net.Uri uri) {
            // decodeFile reads the file the URI path points at; a file it cannot decode gives a
            // null bitmap and an empty view, and returning true reports the URI as handled.
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(uri.getPath()));
            return true;
        }
    }


    /** Texts of the views the user can see: shown and at least partly on the screen. */
    private static void visibleTexts(View view, List<String> out) {
        // Prunes whole subtrees: a hidden or fully off-screen view hides all its children too,
        // which is how the closed drawer's entries are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are skipped, so a blank label never appears as an entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Drains the looper twenty times with 20 ms real sleeps between, about 0.4 s, giving
     * background work time to post back; the looper clock itself is not advanced.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void portalRouteShowsTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app's native routes go through the ARouter tables; /main/portal is in group "main".
        ARouter.getInstance().build("/main/portal").navigation(app);
        idle();
        // Takes the intent the route started from the application shadow's queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the router started no screen", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Built from the routed intent, so the screen starts as the router launched it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        idle();

        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        // The search box with the server's scene hint, the drawer entry and the tool row; the drawer itself is
        // closed, so its entries are off the screen.
        assertTrue(texts.toString(), texts.contains("搜索疾病、药品、指南"));
        assertTrue(texts.toString(), texts.contains("我的"));
        assertTrue(texts.toString(), texts.containsAll(List.of("搜文献", "搜指南", "搜药品", "PDF翻译")));
        // The closed drawer's knowledge-base entry must not be visible.
        assertTrue(texts.toString(), !texts.contains("我的知识库"));
        // The "everyone asks" block shows the server's questions.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("的诊断标准是什么？")));
    }

    /** Signs in, lets the server record a question the doctor asked on the Q&A page, and opens home's drawer. */
    private static MainActivity openDrawerAfterAsking(String question) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.asTheDoctor();
        idle();
        // Recorded on the server before home is built, so the drawer's history load finds it.
        AppServer.call("mtop.briretec.doctor.llm.multiple.qa", "1.0", new JSONObject().put("keyword", question).toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        idle();
        activity.findViewById(R.id.drawer_icon).performClick();
        frames(activity);
        // The activity publishes the drawer state through this live data; true means it opened.
        assertEquals(Boolean.TRUE, activity.getDrawerOpenLiveData().getValue());
        return activity;
    }

    /** Draws a second of frames: the drawer slides and lists lay out as frames are drawn (Robolectric draws none by itself). */
    private static void frames(MainActivity activity) throws InterruptedException {
        // Drawing needs a target, and a bitmap of the 375 × 812 screen size serves.
        Canvas frame = new Canvas(Bitmap.createBitmap(375, 812, Bitmap.Config.ARGB_8888));
        // 60 frames, each followed by 16 ms of looper time, come to 960 ms, about one second of
        // animation.
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        idle();
    }

    /** Long-presses the drawer's history row showing [question] and lifts the finger: the bubble offers rename and delete. */
    private static View longPressHistory(MainActivity activity, String question) {
        RecyclerView history = activity.findViewById(R.id.rv_history_list);
        // The row index comes from the visible texts, so this relies on each visible row giving
        // exactly one text, in on-screen order from the first child.
        int position = historyTexts(activity).indexOf(question);
        View row = history.getChildAt(position);
        // The touch lands on the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        history.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press for a second of looper time passes the long-press timeout before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        history.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The rename and delete bubble is a popup window, the latest one the application shadow
        // saw.
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return bubble.getContentView();
    }

    private static List<String> historyTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        visibleTexts(activity.findViewById(R.id.rv_history_list), texts);
        return texts;
    }

    @Test
    public void theDrawerListsTheQuestionsTheDoctorAsked() throws Exception {
        MainActivity activity = openDrawerAfterAsking("高血压患者如何选择降压药？");
        assertTrue(historyTexts(activity).toString(), historyTexts(activity).contains("高血压患者如何选择降压药？"));
    }

    @Test
    public void afterHomeIsRecreatedOpeningTheDrawerShowsAQuestionAskedMeanwhile() throws Exception {
        // Home is built and recreated before the question exists, so the drawer must load history
        // when it opens, not only when the activity is created.
        SignIn.asTheDoctor();
        idle();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idle();
        home.recreate();
        idle();
        AppServer.call("mtop.briretec.doctor.llm.multiple.qa", "1.0", new JSONObject().put("keyword", "房颤如何抗凝？").toString());
        MainActivity activity = home.get();
        activity.findViewById(R.id.drawer_icon).performClick();
        frames(activity);
        assertTrue(historyTexts(activity).toString(), historyTexts(activity).contains("房颤如何抗凝？"));
    }

    @Test
    public void aQuestionTappedInTheDrawerOpensItsSessionOnTheQaPageWhileALongPressOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the routes so the row's tap can navigate.
        ARouterTask router = new ARouterTask(0);
        router.setApplication(app);
        router.run();
        String question = "慢阻肺急性加重如何处理？";
        MainActivity activity = openDrawerAfterAsking(question);
        // Empties the queue of earlier starts, so the checks below see only what the long press
        // and the tap start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens started before
        }
        longPressHistory(activity, question);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        RecyclerView history = activity.findViewById(R.id.rv_history_list);
        history.getChildAt(historyTexts(activity).indexOf(question)).performClick();
        idle();
        Intent qa = shadowOf(app).getNextStartedActivity();
        assertEquals(AIAnswerChatActivity.class.getName(), qa.getComponent().getClassName());
        assertEquals(question, qa.getStringExtra("keyword"));
        // The tap opens the recorded session, so its id must be non-empty.
        assertFalse(qa.getStringExtra("sessionId").isEmpty());
    }

    @Test
    public void aLongPressedQuestionIsDeletedOnTheServer() throws Exception {
        String question = "房颤患者抗凝治疗的指征有哪些？";
        MainActivity activity = openDrawerAfterAsking(question);
        // the long press offers rename and delete; delete asks for a confirmation first
        longPressHistory(activity, question).findViewById(R.id.tv_action_delete).performClick();
        idle();
        DrawerMineFragment drawer = null;
        // Finds the drawer among the activity's fragments; its child manager holds the
        // confirmation dialog.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DrawerMineFragment) drawer = (DrawerMineFragment) f;
        }
        BaseDialog confirm = (BaseDialog) drawer.getChildFragmentManager().findFragmentByTag(BaseDialog.BASE_DIALOG_TAG);
        confirm.requireView().findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(historyTexts(activity).contains(question));
        // The server's own list confirms the deletion beyond what the drawer shows.
        String listed = AppServer.call("mtop.briretec.doctor.llm.search.history.list", "1.0",
                new JSONObject().put("type", "MULTIPLE_QUESTION_ANSWER").toString());
        assertFalse(listed.contains(question));
    }

    @Test
    public void aRenamedQuestionShowsItsNewTitleAfterTheServerKeptIt() throws Exception {
        String question = "糖尿病足的Wagner分级标准？";
        MainActivity activity = openDrawerAfterAsking(question);
        longPressHistory(activity, question).findViewById(R.id.tv_action_rename).performClick();
        idle();
        // The rename dialog is a platform dialog, found through the shadow's latest dialog.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edt_name)).setText("糖尿病足分级");
        rename.findViewById(R.id.tv_sure).performClick();
        // Frames rather than plain idling let the reloaded list lay out before it is read.
        frames(activity);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // the drawer reloads its history from the server, which keeps the new title
        assertTrue(historyTexts(activity).toString(), historyTexts(activity).contains("糖尿病足分级"));
        assertFalse(historyTexts(activity).contains(question));
    }

    @Test
    public void scrollingToTheEndOfTheHistoryLoadsTheNextPage() throws Exception {
        // more sessions than the drawer's page of 20: the rest comes when the list is scrolled near its end
        for (int i = 1; i <= 24; i++) {
            // 24 sessions are recorded here and the helper adds a 25th, so the history spans two
            // pages of 20.
            BizApis.recordHistory(new JSONObject().put("type", "MULTIPLE_QUESTION_ANSWER").put("historyType", "MULTIPLE_QUESTION_ANSWER")
                    .put("content", "分页问题" + i).put("sessionId", "page-" + i));
        }
        MainActivity activity = openDrawerAfterAsking("分页问题25");
        RecyclerView history = activity.findViewById(R.id.rv_history_list);
        // Only the first page has loaded at this point.
        assertEquals(20, history.getAdapter().getItemCount());
        // Each large scroll reaches the list's current end, and the frames after it let the next
        // page load and lay out.
        history.scrollBy(0, 100000);
        frames(activity);
        history.scrollBy(0, 100000);
        frames(activity);
        // The expected count is the server's totalSize, so sessions already in its history do not
        // break the test.
        int total = new JSONObject(AppServer.call("mtop.briretec.doctor.llm.search.history.list", "1.0",
                new JSONObject().put("type", "MULTIPLE_QUESTION_ANSWER").toString())).getJSONObject("data").getInt("totalSize");
        assertEquals(total, history.getAdapter().getItemCount());
        // the oldest session is the last row, shown once the list is at its end
        assertTrue(historyTexts(activity).toString(), historyTexts(activity).contains("分页问题1"));
    }

    @Test
    public void aQrCodeScannedFromTheAlbumOpensThePageItLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouterTask router = new ARouterTask(0);
        router.setApplication(app);
        router.run();
        UrlClassifier.start();
        // Granted up front, as a user who allowed the camera and storage would have.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = openDrawerAfterAsking("扫码问题");
        activity.findViewById(R.id.iv_scan).performClick();
        idle();
        // the scan page opens its camera, then the user picks a picture of a QR code from the album
        BaseScanActivity scan = Robolectric.buildActivity(BaseScanActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        scan.getWindow().getDecorView().findViewWithTag(scan.getString(R.string.ah_scan_sdk_scan_select_pic_view_tag)).performClick();
        // The album is started for a result; its intent is kept so the result can be sent back to
        // it.
        Intent album = shadowOf(scan).getNextStartedActivityForResult().intent;
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop the screens started before (the scan page, the album)
        }
        // The picked picture is a generated QR-code image holding the font-size page's link,
        // delivered as the album's result.
        shadowOf(scan).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(BarcodeScannerTest.picture("drawer-qr.png", "alidoctor://page.alidoctor/main/font_size")));
        Intent opened = null;
        // Polls for up to ten seconds until home starts a screen, since the result is not handled
        // at once.
        for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; ) {
            idle();
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FontSizeSettingsActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theDrawersHeaderAndEntriesOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ARouterTask router = new ARouterTask(0);
        router.setApplication(app);
        router.run();
        MainActivity activity = openDrawerAfterAsking("儿童发热何时需要就医？");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens started before
        }
        // The clicks go in this order, and the expected list below follows it.
        int[] entries = {R.id.cl_user_info, R.id.ll_history_header, R.id.ll_knowledge, R.id.iv_setting};
        List<String> opened = new ArrayList<>();
        for (int id : entries) {
            activity.findViewById(id).performClick();
            idle();
            // Each click must start one screen, whose class is recorded.
            opened.add(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(PersonalCenterActivity.class.getName(), "com.taobao.selvodor.activity.HistoryRecordActivity",
                "com.briretec.llm.assistant.main.knowledge.KnowledgeBaseActivity", "com.briretec.aichat.activity.SettingActivity"), opened);
    }
}
