/*
 * Robolectric tests for the history screen, reached through its ARouter route. Each test signs in,
 * stores records with BizApis.recordHistory against the in-process AppServer, and opens the screen
 * with openHistory. It then drives the pager tabs, the search box, the long-press bubble and the
 * confirm or rename dialog, and checks both the rows shown and what the server's list API returns.
 * Tests that turn on the PPT tab with setPptSwitch turn it off again in finally. Tests that
 * replace the list handler in AppServer put the original back, so neither change reaches the next
 * test.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.views.base.BaseDialog;
import com.briretec.server.AppServer;
import com.briretec.server.BizApis;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.selvodor.fragment.CollectionSearchFragment;
import com.taobao.selvodor.fragment.HistoryStudyFragment;
import com.taobao.selvodor.fragment.PptHistoryFragment;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.server.ServerData;
import com.briretec.inspect.task.ARouterTask;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.taobao.mobile.dipei.login.SignIn;

/** The history page, opened by its route: the Q&A tab lists what the server keeps for the user, and the search box filters it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

    /**
     * Runs after every test and passes null to LoginUtil.setWeedOut, so each test starts from its
     * own SignIn.asTheDoctor call.
     */
    @After
    public void logout() {
        new LoginUtil().setWeedOut(null);
    }

    /**
     * The Q&A tab is the CollectionSearchFragment's list. This returns null while that fragment is
     * not resumed.
     */
    private static RecyclerView qaList(FragmentActivity page) {
        return list(page, CollectionSearchFragment.class);
    }

    /**
     * Starts from a throwaway activity and lets ARouter resolve the route. It then builds whatever
     * activity class the router's intent names, so the test follows the route's real target
     * instead of a fixed class.
     */
    private static FragmentActivity openHistory() throws Exception {
        ARouter.init(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/history/record").navigation(from);
        // The router only records the start on the shadow. The intent is read back here and built
        // by hand on the next line.
        Intent started = shadowOf(from).getNextStartedActivity();
        return (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
    }

    /**
     * Several fragments of one type can sit in the manager. Requiring isResumed picks the live
     * one, and the method gives null while none is, which waitFor predicates rely on.
     */
    private static Fragment shown(FragmentActivity page, Class<? extends Fragment> type) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Returns the fragment's RecyclerView after a forced layout, or null when the fragment is not
     * resumed.
     */
    private static RecyclerView list(FragmentActivity page, Class<? extends Fragment> type) {
        Fragment fragment = shown(page, type);
        if (fragment == null) {
            return null;
        }
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
        // Nothing lays the list out by itself here, so it is measured and laid out at a fixed 1080
        // by 1920. Without this pass no rows are bound and findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Every missing step yields null instead of throwing: no resumed fragment, or no row at
     * position 0. This lets callers poll it inside waitFor until the server's answer has been
     * bound.
     */
    private static TextView firstRow(FragmentActivity page, Class<? extends Fragment> type, int textId) {
        RecyclerView list = list(page, type);
        RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(textId);
    }

    private static String firstTitle(FragmentActivity page, Class<? extends Fragment> type) {
        // Q&A and PPT rows keep their title in ah_aic_search_text. Study rows use
        // ah_aic_history_text, which is why studyTitle is separate.
        TextView title = firstRow(page, type, R.id.ah_aic_search_text);
        return title == null ? null : title.getText().toString();
    }

    private static String studyTitle(FragmentActivity page) {
        TextView title = firstRow(page, HistoryStudyFragment.class, R.id.ah_aic_history_text);
        return title == null ? null : title.getText().toString();
    }

    /** Long-presses the list's first row and taps the given action of the bubble that opens. */
    private static void pressFirstRowAndChoose(RecyclerView list, int actionId) {
        // Assumes row 0 is bound, which list() ensures by laying the list out first.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at the row's centre, with no matching up event, so the press
        // stays held.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        // Advancing the main looper a full second passes Android's default long-press timeout, so
        // the long press fires and the bubble popup opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bubble is the most recent PopupWindow the application shows. The action is then
        // found inside its content view by id.
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bubble.getContentView().findViewById(actionId).performClick();
        // Runs the work the click posts, such as showing the confirm or rename dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogOf(Fragment fragment) {
        // The confirm and rename dialogs are BaseDialog child fragments under BASE_DIALOG_TAG.
        // requireView throws if the dialog has not built its view yet.
        return ((BaseDialog) fragment.getChildFragmentManager().findFragmentByTag(BaseDialog.BASE_DIALOG_TAG)).requireView();
    }

    /**
     * Asks the server's list API directly, filtered only by type. optJSONObject(0) gives null when
     * resultList is empty, which the delete test accepts.
     */
    private static JSONObject firstListed(String type) throws Exception {
        JSONObject listed = new JSONObject(AppServer.call("mtop.briretec.doctor.llm.search.history.list", "1.0",
                new JSONObject().put("type", type).toString()));
        return listed.getJSONObject("data").getJSONArray("resultList").optJSONObject(0);
    }

    private static void setPptSwitch(String on) throws Exception {
        // Writes the ppt value into the ab section of the server data, then makes the app reload
        // it.
        ServerData.get().getJSONObject("ab").put("ppt", on);
        // Started UNDISPATCHED on the Unconfined dispatcher, refreshAbConfig begins on this thread
        // at once. waitFor then blocks until the deferred completes, so the screen opened
        // afterwards sees the new switch.
        Deferred<?> refresh = BuildersKt.async(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), CoroutineStart.UNDISPATCHED,
                (scope, continuation) -> AppGlobals.INSTANCE.refreshAbConfig(continuation));
        BizTestSupport.waitFor(refresh::isCompleted);
    }

    @Test
    public void theStudyTabListsItsHistoryAndThePptSwitchAddsThePptTab() throws Exception {
        // Idling after sign-in runs any work the sign-in posted to the main looper before records
        // are stored.
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        setPptSwitch("true");
        try {
            // One study record and one PPT record, so each of the two extra tabs has exactly one
            // row to show.
            BizApis.recordHistory(new JSONObject().put("historyType", "STUDY").put("articleTitle", "糖尿病诊疗指南"));
            BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t-ppt").put("articleTitle", "心衰讲稿"));
            FragmentActivity page = openHistory();
            ViewPager pager = page.findViewById(R.id.ah_aic_collection_vp);
            // With the PPT switch on the pager holds four pages. This test uses page 2 for study
            // history and page 3 for PPT history.
            assertEquals(4, pager.getAdapter().getCount());

            pager.setCurrentItem(2);
            // Rows arrive only after the tab's request is answered, so the test polls until the
            // first row is bound before reading it.
            BizTestSupport.waitFor(() -> firstRow(page, HistoryStudyFragment.class, R.id.ah_aic_history_text) != null);
            assertEquals("糖尿病诊疗指南", firstRow(page, HistoryStudyFragment.class, R.id.ah_aic_history_text).getText().toString());

            pager.setCurrentItem(3);
            BizTestSupport.waitFor(() -> firstRow(page, PptHistoryFragment.class, R.id.ah_aic_search_text) != null);
            assertEquals("心衰讲稿", firstRow(page, PptHistoryFragment.class, R.id.ah_aic_search_text).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the switch cannot leak into other tests.
            setPptSwitch("false");
        }
    }

    @Test
    public void qaHistoryIsListedAndFilteredByTheSearchBox() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the question-answer record belongs in the Q&A tab. The SEARCH record below is also
        // stored, and the expected count of 1 shows it is left out.
        BizApis.recordHistory(new JSONObject().put("historyType", "MULTIPLE_QUESTION_ANSWER")
                .put("content", "高血压患者的饮食注意").put("sessionId", "s-1"));
        BizApis.recordHistory(new JSONObject().put("historyType", "SEARCH").put("content", "阿司匹林"));

        FragmentActivity page = openHistory();

        BizTestSupport.waitFor(() -> qaList(page).getAdapter().getItemCount() == 1);
        RecyclerView list = qaList(page);
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ah_aic_search_text);
        assertEquals("高血压患者的饮食注意", row.getText().toString());

        ((EditText) page.findViewById(R.id.search_input)).setText("糖尿病");
        // Advancing the clock 600 ms lets any delayed search the input posts run. The keyword
        // matches neither stored record, so the list must drop to zero rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        BizTestSupport.waitFor(() -> qaList(page).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aStudyRowTappedAfterTheRowAboveIsDeletedOpensItsOwnDocument() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        // Two study documents with distinct docIds. Row 0 shows the later-recorded title, which
        // the waitFor below checks before anything is deleted.
        BizApis.recordHistory(new JSONObject().put("historyType", "STUDY").put("articleTitle", "冠心病指南")
                .put("docType", "GUIDE_BOOK").put("docId", "doc-kept"));
        BizApis.recordHistory(new JSONObject().put("historyType", "STUDY").put("articleTitle", "痛风指南")
                .put("docType", "GUIDE_BOOK").put("docId", "doc-deleted"));
        FragmentActivity page = openHistory();
        ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(2);
        BizTestSupport.waitFor(() -> "痛风指南".equals(studyTitle(page)));

        // Deletes row 0 through the bubble and confirms in the dialog. The remaining record then
        // moves up to row 0.
        pressFirstRowAndChoose(list(page, HistoryStudyFragment.class), R.id.tv_action_delete);
        dialogOf(shown(page, HistoryStudyFragment.class)).findViewById(R.id.tv_sure).performClick();
        BizTestSupport.waitFor(() -> "冠心病指南".equals(studyTitle(page)));

        // Running ARouterTask with the application sets up routing, so tapping a study row can
        // start the document screen.
        ARouterTask routerTask = new ARouterTask(0);
        routerTask.setApplication(RuntimeEnvironment.getApplication());
        routerTask.run();
        // Clears starts left over from earlier steps, so the next started activity read is the one
        // the tap caused.
        shadowOf(page).clearNextStartedActivities();
        list(page, HistoryStudyFragment.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent must carry the kept record's docId. This shows the tap reads the
        // row's current data after the deletion shifted positions, not the data of whatever used
        // to sit at position 0.
        assertEquals("doc-kept", shadowOf(page).getNextStartedActivity().getStringExtra("docId"));
    }

    @Test
    public void aLongPressedPptRowIsRenamedOnTheServer() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        setPptSwitch("true");
        try {
            BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t-rename").put("articleTitle", "肺炎讲稿"));
            FragmentActivity page = openHistory();
            ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(3);
            BizTestSupport.waitFor(() -> "肺炎讲稿".equals(firstTitle(page, PptHistoryFragment.class)));

            // Chooses rename in the bubble, enters the new name in the dialog's edt_name and
            // confirms.
            pressFirstRowAndChoose(list(page, PptHistoryFragment.class), R.id.tv_action_rename);
            View rename = dialogOf(shown(page, PptHistoryFragment.class));
            ((EditText) rename.findViewById(R.id.edt_name)).setText("肺炎讲稿修订");
            rename.findViewById(R.id.tv_sure).performClick();
            BizTestSupport.waitFor(() -> "肺炎讲稿修订".equals(firstTitle(page, PptHistoryFragment.class)));
            // The rename must reach the server as well as the row: the first PPT entry the list
            // API returns carries the new title.
            assertEquals("肺炎讲稿修订", firstListed("PPT").getString("articleTitle"));
        } finally {
            setPptSwitch("false");
        }
    }

    /** Two quick searches on the PPT tab: the first search's answer, arriving last, does not replace the second's list. */
    @Test
    @SuppressWarnings("unchecked")
    public void aLateAnswerToAnEarlierPptSearchDoesNotReplaceTheList() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        setPptSwitch("true");
        String api = "mtop.briretec.doctor.llm.search.history.list";
        // HANDLERS is private, so reflection reads the original list handler. The test can then
        // wrap it and restore it in finally.
        Field handlers = AppServer.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        AppServer.Handler listed = ((Map<String, AppServer.Handler>) handlers.get(null)).get(api);
        // release holds back the first search's answer. answered signals that the held answer has
        // been produced.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        try {
            BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t-anaemia").put("articleTitle", "贫血讲稿"));
            BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t-thyroid").put("articleTitle", "甲亢讲稿"));
            FragmentActivity page = openHistory();
            ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(3);
            // The newer PPT record is row 0 before any search, which confirms the tab is loaded
            // before the handler is swapped.
            BizTestSupport.waitFor(() -> "甲亢讲稿".equals(firstTitle(page, PptHistoryFragment.class)));
            // the server answers the first search only after the second one is shown
            AppServer.register(api, r -> {
                if (!"甲亢".equals(r.optString("keyword"))) {
                    return listed.handle(r);
                }
                release.await(5, TimeUnit.SECONDS);
                try {
                    return listed.handle(r);
                } finally {
                    // Counted down in finally, so the test's wait ends even if the delegated
                    // handler throws.
                    answered.countDown();
                }
            });
            EditText input = page.findViewById(R.id.search_input);
            // Each text change is followed by 600 ms on the main looper so its search request goes
            // out before the next one is typed.
            input.setText("甲亢");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            input.setText("贫血");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // The second search's single match is shown first. Only then is the first answer let
            // through.
            BizTestSupport.waitFor(() -> "贫血讲稿".equals(firstTitle(page, PptHistoryFragment.class)));
            release.countDown();
            answered.await(5, TimeUnit.SECONDS);
            // Waits 200 ms so the late answer can be posted back to the main looper. The idle
            // after it applies anything queued, and the list must still show the second search's
            // row.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("贫血讲稿", firstTitle(page, PptHistoryFragment.class));
        } finally {
            // Restores the original handler even on failure, because HANDLERS is shared by every
            // test.
            AppServer.register(api, listed);
            setPptSwitch("false");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPptPageEndingInAnEmptyEntryIsListed() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        setPptSwitch("true");
        String api = "mtop.briretec.doctor.llm.search.history.list";
        Field handlers = AppServer.class.getDeclaredField("HANDLERS");
        handlers.setAccessible(true);
        AppServer.Handler listed = ((Map<String, AppServer.Handler>) handlers.get(null)).get(api);
        try {
            BizApis.recordHistory(new JSONObject().put("historyType", "PPT").put("taskId", "t-gout").put("articleTitle", "痛风讲稿"));
            // Wraps the real handler and, for PPT requests only, appends a JSON null to the end of
            // resultList. The tab must still list the real record in front of it.
            AppServer.register(api, r -> {
                JSONObject answer = listed.handle(r);
                if ("PPT".equals(r.optString("type"))) {
                    answer.getJSONArray("resultList").put(JSONObject.NULL);
                }
                return answer;
            });
            FragmentActivity page = openHistory();
            ((ViewPager) page.findViewById(R.id.ah_aic_collection_vp)).setCurrentItem(3);
            BizTestSupport.waitFor(() -> "痛风讲稿".equals(firstTitle(page, PptHistoryFragment.class)));
        } finally {
            AppServer.register(api, listed);
            setPptSwitch("false");
        }
    }

    @Test
    public void aLongPressedQuestionIsDeletedAfterConfirming() throws Exception {
        SignIn.asTheDoctor();
        shadowOf(Looper.getMainLooper()).idle();
        // The record sets both historyType and type to the question-answer value. Its sessionId is
        // later used to look it up on the server.
        BizApis.recordHistory(new JSONObject().put("historyType", "MULTIPLE_QUESTION_ANSWER").put("type", "MULTIPLE_QUESTION_ANSWER")
                .put("content", "哮喘急性发作如何处理").put("sessionId", "s-delete"));
        FragmentActivity page = openHistory();
        BizTestSupport.waitFor(() -> "哮喘急性发作如何处理".equals(firstTitle(page, CollectionSearchFragment.class)));

        pressFirstRowAndChoose(qaList(page), R.id.tv_action_delete);
        dialogOf(shown(page, CollectionSearchFragment.class)).findViewById(R.id.tv_sure).performClick();
        // The row shown first must change once the delete is confirmed. The server check follows
        // because a row leaving the screen alone does not prove the server removed the record.
        BizTestSupport.waitFor(() -> !"哮喘急性发作如何处理".equals(firstTitle(page, CollectionSearchFragment.class)));
        JSONObject first = firstListed("MULTIPLE_QUESTION_ANSWER");
        // Either no question-answer entry is left, or the first one belongs to another session.
        assertTrue(first == null || !"s-delete".equals(first.optString("sessionId")));
    }
}
