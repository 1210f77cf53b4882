/*
 * Lists journals. It builds a default OdataBean or takes one from the intent. When the Where has
 * no search fields, it fills in every field from SearchFiled.getListSearchSiteWhere(), joined with
 * "or". It then wires a 50-character search box, a swipe list with refresh and load-more
 * listeners, and series and subject filter popups, and requests the subject list. initData asks
 * the API for 10 sites from offset start, sorted by "ysj_index", with where.toString() as the
 * condition. refreshData resets the offset and reloads, and updateFilterArrows marks which filters
 * are active.
 */
package com.dramelor.sdk.activity;

import common.util.DensityUtil;
import internal.sdk.ui.listener.SiteListRefreshListener;
import internal.sdk.ui.listener.SiteListLoadMoreListener;
import internal.sdk.ui.listener.SeriesClickListener;
import internal.sdk.ui.listener.SubjectClickListener;
import internal.sdk.ui.listener.CancelSearchClickListener;
import internal.sdk.ui.listener.SiteSubjectLoadListener;
import app.reader.callbacks.SiteListSeriesSureListener;
import app.reader.callbacks.SiteListLoadListener;
import app.reader.callbacks.SubjectSureListener;
import app.reader.callbacks.SearchOpenClickListener;
import app.reader.callbacks.SearchActionListener;
import app.adapter.SiteAdapter2;
import app.adapter.ColumnSelectAdapter;
import app.util.ContentUtils;

import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.SearchFiled;
import com.dramelor.sdk.entry.SearchFiledItem;
import com.dramelor.sdk.entry.Series;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.entry.Site_Subject;
import com.dramelor.sdk.entry.Where;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.SpacesItemDecoration;
import com.dramelor.sdk.view.ZhPopWindow_ChooseSiteXueke;
import com.dramelor.sdk.view.ZhPopWindow_ChooseXilie;
import com.dramelor.sdk.view.ZhRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 杂志列表页
 */

public class ZhSiteListActivity extends ZhBaseActvity {


    public int pageIndex = 0;
    public ZhRecyclerView zhRecyclerView;
    public SiteAdapter2 siteAdapter;
    public List<Site> list = new ArrayList<>();
    /**
     * Supplies the fields and database name for the default query.
     */
    public Site site = new Site();
    public View toorbar;
    /**
     * Offset passed to getListSite; refreshData resets it to 0.
     */
    public int start = 0;
    public View searchview;
    public OdataBean odataBean;
    public EditText editText;

    public Where where;
    public TextView tv_series, tv_xueke;
    public ZhPopWindow_ChooseXilie zhPopWindow_chooseXilie; //系列选择
    public ZhPopWindow_ChooseSiteXueke zhPopWindow_chooseXueke;

    public ColumnSelectAdapter adapter_xilie;

    public List<Series> list_serier;
    /**
     * Handed to the subject popup when that popup is first built, so whatever this holds at that
     * moment, null included, is what the popup gets.
     */
    public List<Site_Subject> list_site_subject; //杂志学科


    @Override
    public void initView() {
        odataBean = (OdataBean) getIntent().getSerializableExtra("intent_odata");
        // The default query has page length 10, offset 0, and empty order and group.
        if (odataBean == null) {
            odataBean = new OdataBean();
            odataBean.length = 10;
            odataBean.start = 0;
            odataBean.fields = site.getFiled();
            odataBean.type = site.getDbname();
            odataBean.order = "";
            odataBean.group = "";
        }

        where = odataBean.getWhere();


        // Default fields are added only when the list is null or empty, so a query passed in with
        // its own fields keeps them unchanged.
        if ( where.getListSearchField()==null|| where.getListSearchField().size()==0 ){
            for (SearchFiled searchFiled :SearchFiled.getListSearchSiteWhere()){
                SearchFiledItem searchFiledItem = new SearchFiledItem(searchFiled );
                searchFiledItem.setAnd_Or_Not( "or" );
                where.addSearchField( searchFiledItem );
            }
        }

        tv_title.setText("杂志库");
        // The right toolbar action becomes a text-less search icon.
        tv_advance.setText("");
        tv_advance.setBackground(mContext.getResources().getDrawable(R.drawable.zh_search));
        tv_advance.setOnClickListener(new SearchOpenClickListener(this));

        editText = findViewById(R.id.ed_search);
        editText.setOnEditorActionListener(new SearchActionListener(this));
        // The filters run in array order, and LengthFilter cuts input to at most 50 characters.
        editText.setFilters(new InputFilter[]{ContentUtils.inputFilter, ContentUtils.textFilter, new InputFilter.LengthFilter(50)});
        toorbar = findViewById(R.id.toorbar);
        searchview = findViewById(R.id.searchview);
        zhRecyclerView = (ZhRecyclerView) findViewById(R.id.listview);
        zhRecyclerView.getSwipeToLoadLayout().setOnRefreshListener(new SiteListRefreshListener(this));
        zhRecyclerView.getSwipeToLoadLayout().setOnLoadMoreListener(new SiteListLoadMoreListener(this));
        zhRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        siteAdapter = new SiteAdapter2(mContext, new ArrayList<Site>());
        // Sets 30dp of spacing between journal rows.
        zhRecyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dp2px(mContext, 30.0F)));
        zhRecyclerView.setAdapter(siteAdapter);
        zhRecyclerView.showLoadingView();

        tv_xueke = findViewById(R.id.tv_xueke);
        tv_series = findViewById(R.id.tv_series);

        // Must follow the two findViewById calls above, since it sets drawables on tv_series and
        // tv_xueke.
        updateFilterArrows();

        tv_series.setOnClickListener(new SeriesClickListener(this));
        tv_xueke.setOnClickListener(new SubjectClickListener(this));
        findViewById(R.id.cannel_search).setOnClickListener(new CancelSearchClickListener(this));


        // Subject data is requested once per initView; SiteSubjectLoadListener receives the
        // result.
        DramelorSDK.getDramelorApiInstance().
                getListSite_Subject(new SiteSubjectLoadListener(this));
    }

    /**
     * Both drawables are loaded on every call. The "zhishiqied" arrow marks a series other than
     * -1, or a non-empty subject list. getList_site_subject() must not return null.
     */
    public final void updateFilterArrows() {
        Drawable drawableUp = getResources().getDrawable(R.drawable.zh_zhishiqied);
        drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());

        Drawable drawableDown = getResources().getDrawable(R.drawable.zh_zhishiqi);
        drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());

        if (where.getSeries() != -1) {
            tv_series.setCompoundDrawables(null, null, drawableUp, null);
            tv_series.setCompoundDrawablePadding(15);
        } else {
            tv_series.setCompoundDrawables(null, null, drawableDown, null);
            tv_series.setCompoundDrawablePadding(15);
        }

        if (where.getList_site_subject().size() != 0) {
            tv_xueke.setCompoundDrawables(null, null, drawableUp, null);
            tv_xueke.setCompoundDrawablePadding(15);
        } else {
            tv_xueke.setCompoundDrawables(null, null, drawableDown, null);
            tv_xueke.setCompoundDrawablePadding(15);
        }
    }


    @Override
    public void initData() {
        // The page size here is a fixed 10, separate from odataBean.length. For example, after
        // refreshData this asks for rows 0–9 with the current Where serialised by toString().
        DramelorSDK.getDramelorApiInstance().
                getListSite(new SiteListLoadListener(this), where.toString(), "ysj_index", start, 10);
    }

    @Override
    public int getLayout() {
        return R.layout.zh_activity_sitelist;
    }



    /**
     * Resetting start to 0 before initData makes the request fetch the first page again.
     */
    public final void refreshData() {
        list.clear();
        start = 0;
        initData();
    }


    /**
     * 打开系列选择
     */
    public final void showXilie() {
        // The popup and adapter are created once. Every later opening reloads
        // Series.getListSerise() into the adapter, and both paths pass -1 as the second argument.
        if (zhPopWindow_chooseXilie == null) {
            zhPopWindow_chooseXilie = new ZhPopWindow_ChooseXilie(mContext, R.style.ActionSheetDialogStyle);
            adapter_xilie = new ColumnSelectAdapter(mContext, null);
            list_serier = Series.getListSerise();
            adapter_xilie.setData(list_serier, -1);
            zhPopWindow_chooseXilie.setAdapter(new GridLayoutManager(mContext, 1), adapter_xilie);
            zhPopWindow_chooseXilie.setOnClickSure(new SiteListSeriesSureListener(this));
        } else {
            adapter_xilie.setData(Series.getListSerise(), -1);
        }
        zhPopWindow_chooseXilie.show();
    }

    /**
     * 打开学科选择弹窗
     */
    public final void showXuekKeWindow() {
        // Built once with the subject list held at that time; later calls only show it again.
        if (zhPopWindow_chooseXueke == null) {
            zhPopWindow_chooseXueke = new ZhPopWindow_ChooseSiteXueke(mContext, R.style.ActionSheetDialogStyle, list_site_subject);
            zhPopWindow_chooseXueke.setOnClickSure(new SubjectSureListener(this));
        }
        zhPopWindow_chooseXueke.show();
    }

    public final void finishLoading() {
        // Stops both indicators, so one method serves the end of a refresh and the end of a
        // load-more.
        zhRecyclerView.getSwipeToLoadLayout().setRefreshing(false);
        zhRecyclerView.getSwipeToLoadLayout().setLoadingMore(false);
    }

    /**
     * Static accessors and forwarders that expose private-use members to callers holding the
     * activity.
     */
    public static EditText getEditText(ZhSiteListActivity activity) {
        return activity.editText;
    }

    public static SiteAdapter2 getSiteAdapter(ZhSiteListActivity activity) {
        return activity.siteAdapter;
    }

    public static void invokeFinishLoading(ZhSiteListActivity activity) {
        activity.finishLoading();
    }

    public static void invokeRefreshData(ZhSiteListActivity activity) {
        activity.refreshData();
    }

    public static void invokeUpdateFilterArrows(ZhSiteListActivity activity) {
        activity.updateFilterArrows();
    }
}
