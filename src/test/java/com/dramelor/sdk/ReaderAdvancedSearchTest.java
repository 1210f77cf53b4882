/*
 * Drives the reader's advanced search page against a local ReaderServer, started and stopped
 * around each test. open clicks the advanced button on ZhSearchActivity and builds the page from
 * the intent that click started. row reads one search row from listsearchview, and pickYears fills
 * in the year dialog. The tests set rows, connectors, a library and years, then press search and
 * read the OData where clause passed to ZhSearchResultActivity. Others check the row limits, the
 * match toggle and a reversed year range.
 */
package com.dramelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AndOrNotAdapter;

import com.dramelor.sdk.activity.ZhAdvancedSearchActivity;
import com.dramelor.sdk.activity.ZhSearchActivity;
import com.dramelor.sdk.activity.ZhSearchResultActivity;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.DoubleDatePickerDialog;
import com.dramelor.sdk.view.Zh_AdvanceSearch_Item_View;
import com.dramelor.server.ReaderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Advanced search, opened from the search screen's "advanced" button as the reader opens it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdvancedSearchTest {

    private ReaderServer server;

    @Before
    public void setUp() throws Throwable {
        // Each test gets its own server, stopped again in tearDown.
        server = ReaderServer.start();
        ReaderTestSupport.initSdk("reader-5");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ZhAdvancedSearchActivity open() {
        ZhSearchActivity search = Robolectric.buildActivity(ZhSearchActivity.class).setup().get();
        search.tv_advance.performClick();
        Intent next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ZhAdvancedSearchActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ZhAdvancedSearchActivity.class, next).setup().get();
    }

    private Zh_AdvanceSearch_Item_View row(ZhAdvancedSearchActivity page, int index) {
        // The rows are the direct children of listsearchview, in screen order.
        return (Zh_AdvanceSearch_Item_View) page.listsearchview.getChildAt(index);
    }

    private void pickYears(ZhAdvancedSearchActivity page, int start, int end) {
        page.start_time.performClick();
        DoubleDatePickerDialog picker = (DoubleDatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 and day 1 give January 1st; only the years show up in the range below.
        picker.updateStartDate(start, 0, 1);
        picker.updateEndDate(end, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the confirmed range is applied before the caller reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows typed, a row joined to the next by "not", a library and a year range: all go with the search. */
    @Test
    public void rowsConnectorsLibraryAndYearsGoWithTheSearch() {
        ZhAdvancedSearchActivity page = open();
        // The page opens with three rows.
        assertEquals(3, page.listsearchview.getChildCount());
        // Adds a fourth row, which row(page, 3) reads below.
        page.findViewById(R.id.add_filed).performClick();
        row(page, 0).et_search.setText("高血压");
        row(page, 3).et_search.setText("王");
        row(page, 0).tv_and.performClick();
        AndOrNotAdapter choices = row(page, 0).zhSearchFiledAdapterAnd;
        // The connector popup's adapter is used directly: a view holder is created and bound at
        // position 1, the "不含" (not) choice, then clicked.
        AndOrNotAdapter.AndOrNotViewHolder holder = choices.createViewHolder((RecyclerView) row(page, 0).popupWindow_and.getContentView(), 0);
        choices.bindViewHolder(holder, 1);
        TextView notChoice = holder.title;
        assertEquals("不含", notChoice.getText().toString());
        notChoice.performClick();
        // The first library choice adds "doc_type eq 指南" to the where clause.
        page.vg_dbfrom.getChildAt(0).performClick();
        pickYears(page, 2018, 2021);
        // 2018 to 2021 shows a span of 3 years.
        assertEquals("3", page.durtime.getText().toString());

        page.findViewById(R.id.search).performClick();
        Intent results = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(ZhSearchResultActivity.class.getName(), results.getComponent().getClassName());
        // Whitespace is collapsed, so the comparison ignores how the generated clause is spaced.
        String where = ((OdataBean) results.getSerializableExtra("intent_odata")).getWhere().toString().replaceAll("\\s+", " ");
        // The empty rows 1 and 2 drop out. Row 0's title match is joined by not to row 3's author
        // match over author_1 and author_3 to author_9. The years become ge start and lt end.
        assertEquals("( doc_type eq 指南 ) and ( art_drop_title eq XLS ('高血压') not "
                + "( author_1 eq XLS ('王') or author_3 eq XLS ('王') or author_4 eq XLS ('王') or author_5 eq XLS ('王') or "
                + "author_6 eq XLS ('王') or author_7 eq XLS ('王') or author_8 eq XLS ('王') or author_9 eq XLS ('王') ) ) "
                + "and ( year ge '2018' and year lt '2021' )", where);
    }

    /** A connector picked on a row still joins it to the next after a row is added. */
    @Test
    public void aPickedConnectorStaysWhenARowIsAdded() {
        ZhAdvancedSearchActivity page = open();
        row(page, 0).tv_and.performClick();
        AndOrNotAdapter choices = row(page, 0).zhSearchFiledAdapterAnd;
        AndOrNotAdapter.AndOrNotViewHolder holder = choices.createViewHolder((RecyclerView) row(page, 0).popupWindow_and.getContentView(), 0);
        choices.bindViewHolder(holder, 1);
        holder.title.performClick();
        // The row is added after the connector was picked, and the not still joins row 0 to the
        // new row 1.
        page.findViewById(R.id.add_filed).performClick();
        row(page, 0).et_search.setText("高血压");
        row(page, 1).et_search.setText("王");

        page.findViewById(R.id.search).performClick();
        String where = ((OdataBean) Shadows.shadowOf(page).getNextStartedActivity().getSerializableExtra("intent_odata")).getWhere().toString();
        // The connector label still shows the not choice after the add and the search.
        assertEquals("不含", row(page, 0).tv_and.getText().toString());
        assertTrue(where, where.replaceAll("\\s+", " ").contains("XLS ('高血压') not"));
    }

    /** A row's match toggle, tapped, names the fuzzy match it now asks for. */
    @Test
    public void theMatchToggleNamesTheFuzzyMatch() {
        ZhAdvancedSearchActivity page = open();
        // One tap switches the row's match to fuzzy, labelled "模糊".
        row(page, 0).tv_eq_or_like.performClick();
        assertEquals("模糊", row(page, 0).tv_eq_or_like.getText().toString());
    }

    /** Rows stay between three and one per field; an end year before the start year is refused. */
    @Test
    public void rowsStayWithinTheirBoundsAndAReversedRangeIsRefused() {
        ZhAdvancedSearchActivity page = open();
        // Six adds take the three rows to seven; six removes then stop at three, the floor.
        for (int i = 0; i < 6; i++) {
            page.findViewById(R.id.add_filed).performClick();
        }
        assertEquals(7, page.listsearchview.getChildCount());
        for (int i = 0; i < 6; i++) {
            page.findViewById(R.id.remove_filed).performClick();
        }
        assertEquals(3, page.listsearchview.getChildCount());
        // The list of fields from getWhere shrinks with the rows, to three.
        assertEquals(3, ZhAdvancedSearchActivity.getWhere(page).getListSearchField().size());
        // The last row has no next row to join, so its connector is hidden.
        assertEquals(View.INVISIBLE, row(page, 2).tv_and.getVisibility());

        // An end year before the start year shows a toast and leaves the start field empty.
        pickYears(page, 2020, 2019);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("结束时间不能"));
        assertEquals("", page.start_time.getText().toString());
    }
}
