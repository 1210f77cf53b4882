/*
 * Opens the journal page, the search screen and the results page against a ReaderServer, wiring
 * host-side listeners where the SDK calls out. Screens start the way a host starts them: the SDK
 * or a key press starts an activity, the intent Robolectric recorded is taken from the shadow, and
 * the next activity is built from it, since Robolectric does not launch started activities itself.
 * Server data arrives through the main looper, so every check of it goes through waitFor. The
 * series picker needs no server and drives its adapter directly.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import app.adapter.ColumnSelectAdapter;
import app.database.DaoHolder;

import com.dramelor.sdk.activity.ZhDetialSiteActivity;
import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.activity.ZhSearchGuideCaseJournalActivity;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.DbHistory;
import com.dramelor.sdk.entry.Series;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderJournalSearchTest {

    private ReaderServer server;

    @Before
    public void setUp() throws Throwable {
        server = ReaderServer.start();
        ReaderTestSupport.initSdk("reader-3");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Journal page: years grouped by decade, the newest year's issues listed; collect reaches the host. */
    @Test
    public void journalPageListsNewestYearIssues() throws Exception {
        Site site = new Site();
        site.site_id = "1";
        site.journal_cn = "临床医学杂志";
        final java.util.List<String> collected = new java.util.ArrayList<>();
        // Stands in for the host's journal store: adds and removals change a list of site ids, and
        // isInSiteStore answers from it, which decides what the collect button shows.
        DramelorSDK.getDramelorApiInstance().setOnAdd_Delect_SiteListener(new com.dramelor.sdk.admin.OnAddSiteListener() {
            @Override
            public void onAddSite(Site s) {
                collected.add(s.site_id);
            }

            @Override
            public void onDelectSite(Site s) {
                collected.remove(s.site_id);
            }

            @Override
            public boolean isInSiteStore(Site s) {
                return collected.contains(s.site_id);
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DramelorSDK.goToZhDetailSiteActivity(host, site);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        ZhDetialSiteActivity page = Robolectric.buildActivity(ZhDetialSiteActivity.class, started).setup().get();
        ReaderTestSupport.waitFor(() -> page.channelAdapter.list.size() == 2);
        // Years are grouped under a decade key: 2020 holds 2021 and 2023, the newest, so both
        // selections start there and the decade reads "2020s".
        assertEquals(2020, page.selectedBigYear);
        assertEquals(2023, page.selectedSmallYear);
        assertTrue(page.map.get(2020).containsKey(2021));
        assertEquals("2020s", page.bigYearText.getText().toString());

        // collect: the host's listener hears it and the button shows the new state
        page.findViewById(com.dramelor.sdk.R.id.card_view).performClick();
        // The click reaches the host listener and relabels the button; both are polled together,
        // since either may come after a looper pass.
        ReaderTestSupport.waitFor(() -> collected.contains("1") && "已加入".equals(page.addBookButton.getText().toString()));
    }

    /** Search: hot words from the server and the history kept in tb_history. */
    @Test
    public void searchShowsHotWordsAndHistory() throws Exception {
        DbHistory history = new DbHistory();
        history.history = "心电图";
        history.creat = 1L;
        history.dbform = "指南";
        DaoHolder.getHistoryDao().insert(history);
        ZhSearchActivity search = Robolectric.buildActivity(ZhSearchActivity.class).setup().get();
        ReaderTestSupport.waitFor(() -> search.keywords != null && search.keywords.size() == 3);
        boolean historyShown = false;
        // The list mixes history beans with other row types, so each entry is type-checked; |=
        // keeps the flag set once any entry matches.
        for (Object item : search.list) {
            historyShown |= item instanceof DbHistory && "心电图".equals(((DbHistory) item).history);
        }
        assertTrue(historyShown);
    }

    /** What the results page shows for words typed into the search screen: its count and the line beside it, then its rows. */
    private static List<String> resultsFor(String words) throws Exception {
        ZhSearchActivity search = Robolectric.buildActivity(ZhSearchActivity.class).setup().get();
        // An ENTER key press on the search field submits the words, which starts the results
        // activity.
        search.zh_search_edit_view.et_search.setText(words);
        search.zh_search_edit_view.et_search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands each recorded intent out once, so the intent is kept from
        // inside the condition rather than fetched again afterwards.
        ReaderTestSupport.waitFor(() -> (next[0] = Shadows.shadowOf(search).getNextStartedActivity()) != null);
        ZhSearchFragment results = Robolectric.buildActivity(ZhSearchGuideCaseJournalActivity.class, next[0]).setup().get().searchFragment;
        // Rows are read only after the loading view stops being visible, so an empty list means no
        // hits rather than a search still running.
        ReaderTestSupport.waitFor(() -> results.zhRecyclerView.loadingView.getVisibility() != View.VISIBLE);
        List<String> shown = ReaderTestSupport.rows(results.zhRecyclerView.listView);
        // The count and the filter label go first, so a search with no hits returns just that one
        // line.
        shown.add(0, results.total_num.getText() + " " + results.tv_msg.getText());
        return shown;
    }

    /** Search: the words typed find the guides that hold them, other words other guides. */
    @Test
    public void searchFindsTheGuidesHoldingTheWords() throws Exception {
        List<String> blood = resultsFor("血压");
        assertEquals(blood.toString(), 2, blood.size());
        assertEquals("找到1条 仅看已购", blood.get(0));
        assertTrue(blood.get(1), blood.get(1).startsWith("高血压的诊疗指南"));
        assertEquals(Collections.singletonList("找到0条 仅看已购"), resultsFor("肺癌靶向"));
    }

    /** Series filter: one series at a time; touching the chosen one again clears the choice. */
    @Test
    public void seriesPickerSelectsOneOrNone() {
        ColumnSelectAdapter adapter = new ColumnSelectAdapter(RuntimeEnvironment.getApplication(), null);
        // The adapter gets a null second constructor argument and the selection 2; its index then
        // points at position 1, the series built with 2.
        adapter.setData(java.util.Arrays.asList(new Series("内科", 1), new Series("外科", 2)), 2);
        assertEquals(1, adapter.getIndex());
        // createViewHolder and bindViewHolder are called directly, with no RecyclerView, to get a
        // bound row whose text can be clicked.
        ColumnSelectAdapter.Holder first = adapter.createViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(first, 0);
        first.textView.performClick();
        assertEquals(0, adapter.getIndex());
        first.textView.performClick();
        assertEquals(-1, adapter.getIndex());
    }
}
