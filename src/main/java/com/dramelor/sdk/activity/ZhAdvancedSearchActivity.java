/*
 * Advanced search screen. initView fills the query bean with Content's fields and table, builds
 * one tab per DbFrom entry and adds three search rows. It then wires the date and search buttons
 * and finally selects the library named in the intent. Listener classes in another package reach
 * the private selection index and query bean only through the static helpers below, which take the
 * activity as an argument. The query bean is one instance for the activity's whole life, so every
 * listener's edits go into the same query.
 */
package com.dramelor.sdk.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.reader.callbacks.AdvancedSearchActionListener;
import app.reader.callbacks.AdvancedSearchAddFieldListener;
import app.reader.callbacks.AdvancedSearchButtonListener;
import app.reader.callbacks.AdvancedSearchDbFromClickListener;
import app.reader.callbacks.AdvancedSearchRemoveFieldListener;
import app.reader.callbacks.AdvancedSearchResultClickListener;
import app.reader.callbacks.DateRangeSetListener;

import com.dramelor.sdk.R;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbFrom;
import com.dramelor.sdk.entry.SearchData;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.DoubleDatePickerDialog;
import com.dramelor.sdk.view.Zh_AdvanceSearch_Item_View;
import com.dramelor.sdk.view.Zh_AdvanceSearch_Item_ViewGroup;

import java.util.Calendar;

/**
 * Advanced search: a library tab, search rows (field, exact/fuzzy, text, and/or/not to the next
 * row; three to start, one more per field), a year range, and a search button that opens
 * ZhSearchResultActivity with the query. intent_select_index names the library (2: all articles).
 */
public class ZhAdvancedSearchActivity extends ZhBaseActvity {

    public Zh_AdvanceSearch_Item_ViewGroup listsearchview;
    public LinearLayout vg_dbfrom;
    public TextView start_time, endtime, durtime;
    public String[] dbFromNames;
    /**
     * Index of the chosen library, valid both in dbFromNames and among the children of vg_dbfrom.
     */
    private int selectIndex;
    private final OdataBean odataBean = new OdataBean();

    @Override
    public int getLayout() {
        return R.layout.zh_activity_advancesearch;
    }

    @Override
    public void initView() {
        tv_title.setText(getString(R.string.zh_advance_search));
        tv_advance.setVisibility(View.GONE);
        Content content = new Content();
        // The query asks for the columns and the table that a Content names.
        odataBean.fields = content.getFiled();
        odataBean.type = content.getDbname();
        odataBean.length = 10;
        odataBean.getWhere().setSearchData(new SearchData("year"));
        vg_dbfrom = findViewById(R.id.vg_dbfrom);
        // dbFromNames is filled in the same order as the tabs, so tab i and dbFromNames[i] name
        // the same library.
        dbFromNames = new String[DbFrom.getList().size()];
        for (int i = 0; i < dbFromNames.length; i++) {
            dbFromNames[i] = DbFrom.getList().get(i).getCode();
            TextView tab = new TextView(this);
            tab.setText(DbFrom.getList().get(i).getTitle());
            tab.setPadding(24, 12, 24, 12);
            tab.setOnClickListener(new AdvancedSearchDbFromClickListener(this, i));
            vg_dbfrom.addView(tab);
        }
        listsearchview = findViewById(R.id.listsearchview);
        AdvancedSearchAddFieldListener addField = new AdvancedSearchAddFieldListener(this);
        // The three starting rows come from calling the add-field listener directly with a null
        // view, so its onClick must not use the view.
        for (int i = 0; i < 3; i++) {
            addField.onClick(null);
        }
        findViewById(R.id.add_filed).setOnClickListener(addField);
        findViewById(R.id.remove_filed).setOnClickListener(new AdvancedSearchRemoveFieldListener(this));
        start_time = findViewById(R.id.start_time);
        endtime = findViewById(R.id.endtime);
        durtime = findViewById(R.id.durtime);
        start_time.setOnClickListener(new AdvancedSearchActionListener(this));
        endtime.setOnClickListener(new AdvancedSearchButtonListener(this));
        findViewById(R.id.search).setOnClickListener(new AdvancedSearchResultClickListener(this));
        // Defaults to index 2, and an index outside the tabs leaves no tab selected. performClick
        // runs the tab's listener as a tap would; it comes last so every view that listener may
        // touch already exists.
        int index = getIntent().getIntExtra("intent_select_index", 2);
        if (index >= 0 && index < dbFromNames.length) {
            vg_dbfrom.getChildAt(index).performClick();
        }
    }

    @Override
    public void initData() {
    }

    public static void showDatePicker(ZhAdvancedSearchActivity activity) {
        Calendar now = Calendar.getInstance();
        // Opens on today's date; Calendar.MONTH is zero-based, with January as 0.
        new DoubleDatePickerDialog(activity.mContext, 0, new DateRangeSetListener(activity), now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DATE), false, true, R.string.start_time_).show();
    }

    public static Zh_AdvanceSearch_Item_View getSearchItemView(ZhAdvancedSearchActivity activity) {
        return new Zh_AdvanceSearch_Item_View(activity.mContext);
    }

    public static Where getWhere(ZhAdvancedSearchActivity activity) {
        return activity.odataBean.getWhere();
    }

    public static void setSelectIndex(ZhAdvancedSearchActivity activity, int index) {
        activity.selectIndex = index;
    }

    public static int getSelectIndex(ZhAdvancedSearchActivity activity) {
        return activity.selectIndex;
    }

    /** Marks the chosen library's tab. */
    public static void refreshDbFromTabs(ZhAdvancedSearchActivity activity) {
        for (int i = 0; i < activity.vg_dbfrom.getChildCount(); i++) {
            // Every child of vg_dbfrom is cast to TextView, which holds while only the tabs added
            // in initView are in it.
            TextView tab = (TextView) activity.vg_dbfrom.getChildAt(i);
            tab.setSelected(i == activity.selectIndex);
            // The chosen tab is shown in blue and the others in dark grey.
            tab.setTextColor(i == activity.selectIndex ? Color.parseColor("#2B7BE5") : Color.parseColor("#333333"));
        }
    }

    public static OdataBean getOdataBean(ZhAdvancedSearchActivity activity) {
        // Returns the live bean, not a copy, so a caller's changes alter the query that is
        // searched.
        return activity.odataBean;
    }
}
