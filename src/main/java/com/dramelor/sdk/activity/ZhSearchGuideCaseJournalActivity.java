/*
 * Sets up a search page for guides or cases. It takes a DbFrom and an OdataBean from the launching
 * intent, or falls back to the first DbFrom and a default query, and embeds a ZhSearchFragment
 * built from that query. Tapping the title opens a lazily built PopupWindow that lists dbFromList.
 * initView must assign where before refreshDbFrom runs, because refreshDbFrom writes the selected
 * DbFrom's code into that Where and shows its title. The static invoke* methods only forward to
 * the instance methods for callers that hold the activity.
 */
package com.dramelor.sdk.activity;

import common.util.DensityUtil;
import app.reader.callbacks.GuideDbFromSelectListener;
import app.reader.callbacks.GuideDismissListener;
import app.reader.callbacks.SearchGuideClickListener;
import app.adapter.DbFromAdapter;

import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Content;
import com.dramelor.sdk.entry.DbFrom;
import com.dramelor.sdk.entry.SearchData;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.fragment.ZhSearchFragment;
import com.dramelor.sdk.http.cnki.OdataBean;

import java.util.List;

/**
 * @Description 指南，病例，杂志搜索页
 */

public class ZhSearchGuideCaseJournalActivity extends ZhBaseActvity {


    /**
     * Created on the first showPopwindow call and reused after that, so its adapter and listeners
     * are set up only once.
     */
    public PopupWindow popupWindow;

    public final String guideLibraryTitle = "指南库";
    public final String caseLibraryTitle = "病例库";


    public DbFromAdapter adapter;
    public DbFrom dbFrom;
    public Where where;

    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    public ZhSearchFragment searchFragment;

    /**
     * Read only at the title line in initView, and nothing shown here changes it from 0.
     */
    public int type = 0;//0:指南库，1:病例库

    /**
     * Taken from DbFrom.getList() when the activity is constructed and handed to the popup adapter
     * as its rows.
     */
    public List<DbFrom> dbFromList = DbFrom.getList();
    public OdataBean odataBean;



    @Override
    public void initView() {
        dbFrom = (DbFrom) getIntent().getSerializableExtra("intent_dbfrom");
        odataBean = (OdataBean) getIntent().getSerializableExtra("intent_odata");
        // With no DbFrom in the intent, the first entry of DbFrom.getList() is selected; an empty
        // list would throw here.
        if (dbFrom == null) {
            dbFrom = DbFrom.getList().get(0);
        }
        findViewById(R.id.toorbar).setBackgroundColor(DramelorSDK.getTingColor());
        // refreshDbFrom, called at the end of initView, replaces this text with the selected
        // DbFrom's title.
        tv_title.setText(type == 0 ? guideLibraryTitle : caseLibraryTitle);
        setDrawDown();
        tv_title.setOnClickListener(new SearchGuideClickListener(this));
        // A query built here starts at offset 0 with page length 10, empty order and query text,
        // and fields and type taken from a new Content. A query from the intent is used as it
        // came.
        if (odataBean == null) {
            odataBean = new OdataBean();
            where = odataBean.getWhere();

            Content content = new Content();
            odataBean.fields = content.getFiled();
            odataBean.type = content.getDbname();
            odataBean.start = 0;
            odataBean.order = "";
            odataBean.length = 10;
            odataBean.query = "";

            where.setSearchData(new SearchData("art_pub_date"));
            // Both branches attach a SearchData for "art_pub_date" to the Where before the
            // fragment is created from the bean.
            searchFragment = ZhSearchFragment.newInstance(odataBean);
        } else {
            where = odataBean.getWhere();
            where.setSearchData(new SearchData("art_pub_date"));
            searchFragment = ZhSearchFragment.newInstance(odataBean);

        }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is placed into R.id.framelayout of zh_activity_searchcaseguide.
        fragmentTransaction.add(R.id.framelayout, searchFragment);
        fragmentTransaction.commit();
        // Runs last because it dereferences where, which both branches above assign.
        refreshDbFrom();
    }


    /**
     * 刷新dbFrom
     */
    public final void refreshDbFrom() {
        where.setDbFrom(dbFrom.getCode());
        // The title always follows the current dbFrom, so callers that change dbFrom call this to
        // update both the Where and the header.
        tv_title.setText(dbFrom.getTitle());
    }


    @Override
    public void initData() {

    }

    @Override
    public int getLayout() {
        return R.layout.zh_activity_searchcaseguide;
    }


    /**
     * 设置向下箭头
     */
    public final void setDrawDown() {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.zh_arrow_down);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // intrinsic minimum size first; without them the arrow would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(null, null, drawable, null);
        tv_title.setCompoundDrawablePadding(10);
    }

    /**
     * 设置蓝色箭头
     */
    public final void setDrawUp() {
        // Identical to setDrawDown except that it uses the blue arrow drawable.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.zh_arrow_down_blue);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_title.setCompoundDrawables(null, null, drawable, null);
        tv_title.setCompoundDrawablePadding(10);
    }

    /**
     * 在标题下方弹出数据库选择列表
     */
    public final void showPopwindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            RecyclerView recyclerView =
                    new RecyclerView(mContext);
            // The adapter receives the dbFrom that is current at the first opening; later openings
            // reuse this adapter unchanged.
            adapter = new DbFromAdapter(mContext, dbFromList, dbFrom);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(adapter);
            adapter.setSelectListener(new GuideDbFromSelectListener(this));
            popupWindow.setOnDismissListener(new GuideDismissListener(this));
            popupWindow.setContentView(recyclerView);
            // Touching outside a focusable popup dismisses it, and dismissal is reported to
            // GuideDismissListener.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setWidth(DensityUtil.dp2px(mContext, 131.0F));
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The x offset centres the 131dp popup under the title. For example, a 400 px title at
        // density 3 gives 400/2 − 393/2 = 200 − 196 = 4 px. The popup also drops 20 px below the
        // title.
        popupWindow.showAsDropDown(tv_title, tv_title.getWidth() / 2 - DensityUtil.dp2px(mContext, 131.0F) / 2, 20);
    }

    public static void invokeSetDrawDown(ZhSearchGuideCaseJournalActivity activity) {
        activity.setDrawDown();
    }

    public static void invokeSetDrawUp(ZhSearchGuideCaseJournalActivity activity) {
        activity.setDrawUp();
    }

    public static void invokeShowPopwindow(ZhSearchGuideCaseJournalActivity activity) {
        activity.showPopwindow();
    }
}
