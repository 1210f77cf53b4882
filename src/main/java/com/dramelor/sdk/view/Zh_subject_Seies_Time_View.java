/*
 * Filter bar with four search criteria: sort order, series, subject and date range. Each criterion
 * has a clickable child view that opens a chooser. setOdataBean supplies the OdataBean and its
 * Where, which hold the criteria, and then runs initSearch_Order_view. That step either restores
 * each criterion from PrefsStore (when the IsRememberLastSearchCriteria policy asks for it) or
 * resets it, redraws the indicator icons and attaches the click listeners. Every confirmed change
 * is written into the Where or into odataBean.order, is stored when that criterion is remembered,
 * and sends empty message 0 to mHandler so the host can run the search again. The subject, time
 * and series paths call mHandler with no null check, so setmHandler must come before the user
 * confirms any of those choices.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import common.util.ToastUtil;
import app.adapter.BuyContentAdapter;
import app.adapter.ColumnSelectAdapter;
import app.adapter.SearchOrderAdapter;
import app.sdk.impl.SdkApiImpl;
import app.util.PrefsStore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.OnLoadListener;
import com.dramelor.sdk.entry.Buy_Subject_Data;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.Series;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Zh_subject_Seies_Time_View extends LinearLayout {
    public Context mContext;

    public TextView tv_series;
    public TextView tv_time;
    public TextView tv_xueke;
    public View v_order;

    /**
     * Subjects currently selected, handed to the subject popup as its preselection; subjectZhList
     * is the full set of subjects to choose from.
     */
    public List<Buy_Subject_Data> list;
    public List<Buy_Subject_Data> subjectZhList;
    /**
     * Series options in display order; the adapter's selected index is a position in this list,
     * and the series code taken from that position is what goes into the Where.
     */
    public List<Series> list_serier;
    /**
     * Receives empty message 0 after each confirmed change of any criterion.
     */
    public Handler mHandler;

    public ZhPopWindow_ChooseContentXueke zhPopWindow_chooseXueke;
    public ZhPopWindow_ChooseXilie zhPopWindow_chooseXilie;
    public BuyContentAdapter zhContentListAdapter;

    public SearchOrderAdapter zhSearchFiledAdapter;
    public PopupWindow order_PopupWindow;
    /**
     * Its order field holds the sort as the field code plus " desc", or an empty string when no
     * sort is chosen.
     */
    public OdataBean odataBean;
    public Where where;
    public IsRememberLastSearchCriteria isRememberLastSearchCriteria;
    public GetViewIds getViewIds;
    public ColumnSelectAdapter adapter_xilie;

    /**
     * Supplies ids of child views to hide in this bar.
     */
    public static interface GetViewIds {
        public int[] getHideIds();
    }


    /**
     * Tells, per criterion, whether a choice is stored in PrefsStore and restored on the next
     * init.
     */
    public static interface IsRememberLastSearchCriteria {
        public boolean isRememberLastSearchCriteriaOrder();

        public boolean isRememberLastSearchCriteriaXueke();

        public boolean isRememberLastSearchCriteriaXilie();

        public boolean isRememberLastSearchCriteriaTime();
    }

    public void setGetViewIds(GetViewIds getViewIds) {
        this.getViewIds = getViewIds;
        // A null provider does nothing. Ids not found inside this view are skipped, and hidden
        // views are never made visible again here.
        if (getViewIds != null) {
            int[] ids = getViewIds.getHideIds();
            for (int id : ids) {
                View v = findViewById(id);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setIsRememberLastSearchCriteria(IsRememberLastSearchCriteria isRememberLastSearchCriteria) {
        this.isRememberLastSearchCriteria = isRememberLastSearchCriteria;
        // Runs only once both the Where and the OdataBean exist. It re-runs every init step, so a
        // changed remember policy reloads or clears each criterion but the date range, which the
        // advanced search hands to its results.
        if (where != null && odataBean != null) {
            initSearch_Order_view();
        }
    }


    /**
     * The click listeners are attached only inside the init steps, so when the Where is null the
     * four controls stay without listeners and do nothing on tap.
     */
    public void setOdataBean(OdataBean odataBean) {
        this.odataBean = odataBean;
        where = odataBean.getWhere();
        if (where != null) {
            initSearch_Order_view();
        }
    }

    /**
     * All three constructors inflate the same layout and look up the four controls.
     */
    public Zh_subject_Seies_Time_View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public Zh_subject_Seies_Time_View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public Zh_subject_Seies_Time_View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the children, so the findViewById calls below
        // resolve inside this view.
        LayoutInflater.from(mContext).inflate(R.layout.zh_subject_series_time, this);
        tv_series = findViewById(R.id.tv_series);
        v_order = findViewById(R.id.order);
        tv_xueke = findViewById(R.id.tv_xueke);
        tv_time = findViewById(R.id.tv_time);
    }

    private void initSearch_Order_view() {
        // The sort order is applied to odataBean first; the other three steps write to the Where,
        // which must be non-null here.
        initOrderView();
        initSeriesView();
        initTimeView();
        initXukeView();

    }

    private void initXukeView() {
        if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaXueke()) {
            // The subject list is stored as JSON under "search_subject". An empty value makes Gson
            // return null, which falls back to an empty list.
            String subject = PrefsStore.getInstance().getUserStringOrDefault("search_subject", "");
            list = new Gson().fromJson(subject, new TypeToken<List<Buy_Subject_Data>>() {
            }.getType());
            if (list == null) {
                list = new ArrayList<>();
            }
            where.setSubject_zhList(list);
        } else {
            // When subjects are not remembered, the Where's subject list is set to null while the
            // local preselection is an empty list.
            list = new ArrayList<>();
            where.setSubject_zhList(null);
        }

        // Pushes the Where's subject list to the content adapter and sets the indicator icon.
        RefreshSubjectView();

        //点击添加学科
        tv_xueke.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap loads all subjects from SdkApiImpl, unless setSubjectZhList
                // already supplied a non-empty list. A null result still opens the popup with an
                // empty list. On error only a toast is shown and no popup appears.
                if (subjectZhList == null || subjectZhList.size() == 0) {
                    SdkApiImpl.getInstance().getBuyAllSubject(new OnLoadListener<Buy_Subject_Data>() {
                        @Override
                        public void onLoadSucceed(List<Buy_Subject_Data> data, int totalPages) {
                            if (data == null) {
                                subjectZhList = new ArrayList<>();
                            } else {
                                subjectZhList = data;
                            }
                            showXuekKeWindow();
                        }

                        @Override
                        public void onLoadError(String error) {
                            ToastUtil.show(mContext, "您没有定制学科！");
                        }
                    });
                } else {
                    showXuekKeWindow();
                }
            }
        });
    }

    private void showXuekKeWindow() {
        // The popup is built once, from the lists this object holds at that moment; later taps
        // reuse that instance.
        if (zhPopWindow_chooseXueke == null) {
            zhPopWindow_chooseXueke = new ZhPopWindow_ChooseContentXueke(mContext, R.style.ActionSheetDialogStyle, subjectZhList, list);
            zhPopWindow_chooseXueke.setOnClickSure(new ZhPopWindow_ChooseContentXueke.OnClickSure() {
                @Override
                public void onClickSure(List<Buy_Subject_Data> subjects) {
                    if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaXueke()) {
                        // An empty selection stores an empty string, which initXukeView reads back
                        // as an empty list.
                        if (subjects.size() > 0) {
                            PrefsStore.getInstance().putUserString("search_subject", new Gson().toJson(subjects));
                        } else {
                            PrefsStore.getInstance().putUserString("search_subject", "");
                        }
                    }
                    where.setSubject_zhList(subjects);
                    mHandler.sendEmptyMessage(0);
                    RefreshSubjectView();
                }
            });
        }
        zhPopWindow_chooseXueke.show();


    }

    private void initTimeView() {
        if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaTime()) {
            if (TextUtils.isEmpty(PrefsStore.getInstance().getUserString("time_where"))) {
                where.setStartAndEndYear("", "");
            } else {
                String time = PrefsStore.getInstance().getUserString("time_where");
                // The value is "start,end" as written by the picker below. Neither formatted date
                // contains a comma, so index 0 is the start and index 1 is the end.
                String[] times = time.split(",");
                where.setStartAndEndYear(times[0], times[1]);
            }
        }
        RefreshTimeView();

        tv_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The control toggles. When a full range is already set, a tap clears it (and the
                // stored value); otherwise it opens the picker.
                if (where.getSearchData() != null && !TextUtils.isEmpty(where.getSearchData().startTime) && !TextUtils.isEmpty(where.getSearchData().endTime)) {
                    if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaTime()) {
                        PrefsStore.getInstance().putUserString("time_where", "");
                    }
                    where.setStartAndEndYear("", "");
                    mHandler.sendEmptyMessage(0);
                    RefreshTimeView();

                } else {


                    // Both pickers open on today's date.
                    final Calendar ca = Calendar.getInstance();


                    final DoubleDatePickerDialog datePickerDialog = new DoubleDatePickerDialog(mContext, 3, new DoubleDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                            // Only an end strictly later than the start is accepted. For example,
                            // start 2020-3-5 with end 2020-3-4 hits the first toast, and 2020-3-5
                            // for both dates hits the second one; the Where is left unchanged in
                            // both cases.
                            if (endYear < startYear || (endYear == startYear && startMonthOfYear > endMonthOfYear) || (endYear == startYear && startMonthOfYear == endMonthOfYear && startDayOfMonth > endDayOfMonth)) {
                                ToastUtil.show(mContext, "结束时间不能小于开始时间！");
                            } else if (endYear == startYear && startMonthOfYear == endMonthOfYear && startDayOfMonth == endDayOfMonth) {
                                ToastUtil.show(mContext, "结束时间不能等于开始时间！");
                            } else {
                                if (where != null) {
                                    // DatePicker months start at zero, hence the +1. No zero
                                    // padding is added: 5 January 2021 becomes "2021-1-5
                                    // 00:00:00".
                                    String start = String.format("%d-%d-%d 00:00:00", startYear, startMonthOfYear + 1, startDayOfMonth);
                                    String end = String.format("%d-%d-%d 00:00:00", endYear, endMonthOfYear + 1, endDayOfMonth);
                                    if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaTime()) {
                                        // Stored as start + "," + end, the same form initTimeView
                                        // splits on restore.
                                        PrefsStore.getInstance().putUserString("time_where", start + "," + end);
                                    }
                                    where.setStartAndEndYear(start, end);
                                    mHandler.sendEmptyMessage(0);
                                    RefreshTimeView();
                                }
                            }
                        }
                    }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                            ca.get(Calendar.DAY_OF_MONTH), true, R.string.start_time_);

                    datePickerDialog.show();
                }
            }
        });

    }


    private void initOrderView() {
        Drawable drawable_left_down = mContext.getResources().getDrawable(R.drawable.zh_paixu);
        // Both drawables here are the same resource. RefreshOrderView at the end of this method
        // replaces the background according to odataBean.order.
        Drawable drawable_left = mContext.getResources().getDrawable(R.drawable.zh_paixu);

        // A stored sort field is restored. The click listener on v_order is attached in either
        // case.
        if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaOrder() && !TextUtils.isEmpty(PrefsStore.getInstance().getUserStringOrDefault("search_order", ""))) {
            v_order.setBackground(drawable_left_down);
            if (odataBean != null) {
                // Only the field code is stored under "search_order"; the " desc" suffix is
                // appended here.
                odataBean.order = PrefsStore.getInstance().getUserStringOrDefault("search_order", "") + " desc";
            }
        } else {
            v_order.setBackground(drawable_left);
            if (odataBean != null) {
                odataBean.order = "";
            }
        }


        v_order.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrderView();
            }
        });

        RefreshOrderView();
    }


    private void initSeriesView() {
        if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaXilie()) {
            // A value of -1 means no series. It is also the default when nothing is stored.
            int series_number = PrefsStore.getInstance().getUserInt("search_series", -1);
            where.setSeries(series_number);
        } else {
            where.setSeries(-1);
        }
        // Sets the series indicator icon from the value just written to the Where.
        RefreshSeriesView();

        tv_series.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showXilie();
            }
        });
    }


    /**
     * Uses zh_paixu1 when a sort is set and zh_paixu when none is set. It reads odataBean, so it
     * is only valid after setOdataBean.
     */
    private void RefreshOrderView() {
        Drawable drawable_left_down = mContext.getResources().getDrawable(R.drawable.zh_paixu1);
        Drawable drawable_left = mContext.getResources().getDrawable(R.drawable.zh_paixu);


        if (TextUtils.isEmpty(odataBean.order)) {
            v_order.setBackground(drawable_left);
        } else {
            v_order.setBackground(drawable_left_down);
        }


    }


    private void RefreshSeriesView() {

        // A series of -1 counts as not set.
        if (where.getSeries() != -1) {
            setDrawLeft(tv_series);
        } else {
            setNullDrawLeft(tv_series);
        }
    }


    private void RefreshTimeView() {
        // The range counts as set only when both start and end are non-empty.
        if (where.getSearchData() != null && !TextUtils.isEmpty(where.getSearchData().endTime) && !TextUtils.isEmpty(where.getSearchData().startTime)) {
            setDrawLeft(tv_time);
        } else {
            setNullDrawLeft(tv_time);
        }
    }


    private void RefreshSubjectView() {
        // The adapter receives the Where's list as is, which may be null when subjects are not
        // remembered.
        if (zhContentListAdapter != null) {
            zhContentListAdapter.setSubjectZhList(where.getSubject_zhList());
        }
        if (where.getSubject_zhList() != null && where.getSubject_zhList().size() > 0) {
            setDrawLeft(tv_xueke);
        } else {
            setNullDrawLeft(tv_xueke);
        }
    }

    //更换图片
    private void setDrawLeft(TextView textView) {
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to the minimum
        // size first. The icon goes into the right-hand slot and marks a criterion that is set.
        Drawable drawable_left = mContext.getResources().getDrawable(R.drawable.zh_zhishiqied);
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable_left, null);
        textView.setCompoundDrawablePadding(15);

    }


    private void setNullDrawLeft(TextView textView) {
        // Same as setDrawLeft but with zh_zhishiqi, the icon for a criterion that is not set.
        Drawable drawable_left = mContext.getResources().getDrawable(R.drawable.zh_zhishiqi);
        drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable_left, null);
        textView.setCompoundDrawablePadding(15);

    }

    private void showXilie() {
        // The popup and adapter are built once. On later opens the adapter is given the Where's
        // current series again, so the highlighted row matches the active filter.
        if (zhPopWindow_chooseXilie == null) {
            zhPopWindow_chooseXilie = new ZhPopWindow_ChooseXilie(mContext, R.style.ActionSheetDialogStyle);
            adapter_xilie = new ColumnSelectAdapter(mContext, isRememberLastSearchCriteria);
            list_serier = Series.getListSerise();
            adapter_xilie.setData(list_serier, where.getSeries());
            zhPopWindow_chooseXilie.setAdapter(new GridLayoutManager(mContext, 1), adapter_xilie);
            zhPopWindow_chooseXilie.setOnClickSure(new ZhPopWindow_ChooseXilie.OnClickSure() {
                @Override
                public void onClickSure() {
                    // An adapter index of -1 means nothing is selected, which stores and applies
                    // -1 and so clears the series filter.
                    int code = -1;
                    if (adapter_xilie.getIndex() != -1) {
                        Series series = list_serier.get(adapter_xilie.getIndex());
                        code = series.getCode();
                    }
                    if (isRememberLastSearchCriteria != null && isRememberLastSearchCriteria.isRememberLastSearchCriteriaXilie()) {
                        PrefsStore.getInstance().putUserInt("search_series", code);
                    }

                    where.setSeries(code);
                    mHandler.sendEmptyMessage(0);
                    RefreshSeriesView();
                }
            });
        } else {
            adapter_xilie.setData(list_serier, where.getSeries());
        }
        zhPopWindow_chooseXilie.show();
    }

    private void showOrderView() {
        // The popup is built once and reused; it is 80dp wide and its height wraps the list.
        if (order_PopupWindow == null) {
            order_PopupWindow = new PopupWindow();
            RecyclerView order_recyclerView = new RecyclerView(mContext);
            order_recyclerView.setBackgroundColor(Color.parseColor("#F4F4F4"));
            order_recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            zhSearchFiledAdapter = new SearchOrderAdapter(mContext, SearchFiled.getListSearchOrder(), isRememberLastSearchCriteria);
            zhSearchFiledAdapter.setClickListener(new SearchOrderAdapter.OnSearchOrderClickListener() {
                @Override
                public void onClick(int position, SearchFiled currentValue) {
                    // A null value clears the sort; otherwise the chosen field code is sorted
                    // descending.
                    if (currentValue != null) {
                        odataBean.order = currentValue.getFiledcode() + " desc";
                    } else {
                        odataBean.order = "";
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                    // Dismissing triggers the listener below, which redraws the order background;
                    // closing by an outside touch redraws it too.
                    order_PopupWindow.dismiss();
                }
            });
            order_recyclerView.setAdapter(zhSearchFiledAdapter);
            order_PopupWindow.setContentView(order_recyclerView);
            order_PopupWindow.setOutsideTouchable(true);
            order_PopupWindow.setFocusable(true);

            order_PopupWindow.setWidth(DensityUtil.dip2px(mContext, 80.0F));
            order_PopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 让popupwindow在消失的时候就恢复原样。
            order_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    RefreshOrderView();
                }
            });

        }
        // Drops the popup below this whole bar, aligned to its right edge.
        order_PopupWindow.showAsDropDown(this, 0, 0, Gravity.RIGHT);
    }

    /**
     * A non-empty list here spares the network load on the first subject tap. It must be set
     * before the subject popup is first built, because the popup keeps the list it was created
     * with.
     */
    public void setSubjectZhList(List<Buy_Subject_Data> subjectZhList) {
        this.subjectZhList = subjectZhList;
    }

    /**
     * This adapter is given the Where's subject list on every subject refresh.
     */
    public void setZhContentListAdapter(BuyContentAdapter zhContentListAdapter) {
        this.zhContentListAdapter = zhContentListAdapter;
    }

    /**
     * Needed before any subject, time or series change is confirmed.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
