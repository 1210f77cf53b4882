/*
 * Shows one journal site's issues grouped by year. initView fills the header from the intent's
 * Site, sets up a three-column channel grid and two year selectors, and starts an asynchronous
 * store check. initData fetches the site's earliest-year channel, and the reply listener receives
 * this activity. After that, work centres on map, which caches channels under a big-year key and
 * then a year key. loadYearChannels reuses the cached channels for the selected year or fetches
 * them; addChannels fills the cache and updateYearView shows it. The static methods let callback
 * classes drive these steps.
 */
package com.dramelor.sdk.activity;

import common.util.DensityUtil;
import app.reader.sdk.callbacks.BigYearSelectListener;
import app.reader.sdk.callbacks.ChannelLoadListener3;
import app.reader.callbacks.ChannelLoadListener2;
import app.reader.callbacks.SiteActionClickListener;
import app.reader.callbacks.SiteOpenClickListener;
import app.reader.callbacks.SiteShareClickListener;
import app.reader.callbacks.SiteStoreCheckRunnable;
import app.reader.callbacks.SiteStoreClickListener;
import app.reader.sdk.callbacks.SmallYearSelectListener;
import app.adapter.YearAdapter;
import app.adapter.MapYearAdapter;
import app.adapter.ChannelAdapter;
import app.image.core.ImageLoader;
import app.util.ContentUtils;
import app.reader.sdk.util.StatusBarUtil;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.OnAddSiteListener;
import com.dramelor.sdk.admin.DramelorApi;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.entry.Channel;
import com.dramelor.sdk.entry.Site;
import com.dramelor.sdk.http.cnki.OdataBean;
import com.dramelor.sdk.view.ZhRecyclerView;
import com.dramelor.sdk.view.Zh_RecycleclyView_EmptyView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZhDetialSiteActivity extends ZhBaseActvity {

    public Site site;//上个页面传递的数据
    public ZhRecyclerView zhRecyclerView;
    public ChannelAdapter channelAdapter;
    /**
     * The outer key is the big year, shown with a trailing s; the inner key is a year within it;
     * the value holds the cached channels of that year. LinkedHashMap keeps insertion order for
     * the popup adapter built from it.
     */
    public LinkedHashMap<Integer, Map<Integer, List<Channel>>> map = new LinkedHashMap<>();
    /**
     * These are keys into map. loadYearChannels, updateYearView, addChannels and
     * showSmallYearPopup all dereference map entries for the selected values without null checks,
     * so those entries must already exist.
     */
    public int selectedBigYear = 0;
    public int selectedSmallYear = 0;
    public int selectedSmallIndex = 0;
    public int  selectedBigIndex = 0;
    public View bigYearView, smallYearView;
    public TextView bigYearText, smallYearText, tvSiteMode,titleText,addBookButton,site_tital;
    public PopupWindow bigYearPopup, smallYearPopup;
    public YearAdapter bigYearAdapter;
    public MapYearAdapter smallYearAdapter;
    public ImageView imageurl;
    public TextView tvSiteDate;
    public OnAddSiteListener addSiteListener;


    @Override
    public int getLayout() {
        return R.layout.zh_activity_detialsite;
    }

    @Override
    public void initView() {
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this,mContext.getResources().getColor(R.color.gb_919191));
        site = (Site) getIntent().getSerializableExtra("intent_site"); //上个页面传递的数据
        tvSiteMode = findViewById(R.id.tv_site_mode);
        titleText = findViewById(R.id.zh_title);
        site_tital = findViewById(R.id.site_tital);
        // Called before the share and store views are wired, so addSiteListener is settled before
        // any click.
        bindAddSiteListener();
        View share = findViewById(R.id.advancesearch1);
        share.setOnClickListener(new SiteShareClickListener(ZhDetialSiteActivity.this));
        titleText.setText(site.getJournal_cn());
        site_tital.setText(site.getJournal_cn());
        ((TextView) findViewById(R.id.tv_series)).setText(TextUtils.isEmpty(site.getXilie_name()) ? "" : site.getXilie_name()); // 系列名
        ((TextView) findViewById(R.id.yv_updatestyle)).setText("出版日期：" + (TextUtils.isEmpty(site.getUpdate_mode()) ? "" : site.getUpdate_mode()));
        tvSiteDate = findViewById(R.id.tv_site_date);
        imageurl = findViewById(R.id.imageurl);
        ImageLoader.getInstance().display(site.getImage_url(), imageurl);
        zhRecyclerView = findViewById(R.id.listview);
        // Refresh and load-more are off, so the grid is only filled through the year selectors.
        zhRecyclerView.getSwipeToLoadLayout().setRefreshEnabled(false);
        zhRecyclerView.getSwipeToLoadLayout().setLoadMoreEnabled(false);
        // Shown when the list is empty: no matching results, with a hint to change the year range.
        // setBt gets an empty label and no listener.
        Zh_RecycleclyView_EmptyView zhRecycleclyViewEmptyView = new Zh_RecycleclyView_EmptyView(mContext);
        zhRecycleclyViewEmptyView.setBt("",null);
        zhRecycleclyViewEmptyView.setTv_title("没有找到匹配的结果");
        zhRecycleclyViewEmptyView.setTv_decription("建议您修改要搜索的年限");
        zhRecyclerView.setEmptyView(zhRecycleclyViewEmptyView);
        zhRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        channelAdapter = new ChannelAdapter(mContext, new ArrayList<>());
        channelAdapter.setSite(site);
        addBookButton=findViewById(R.id.site_addbook);
        zhRecyclerView.showLoadingView();
        View cardView = findViewById(R.id.card_view);
        cardView.setOnClickListener(new SiteStoreClickListener(ZhDetialSiteActivity.this));
        zhRecyclerView.setAdapter(channelAdapter);
        bigYearView = findViewById(R.id.big_year);
        bigYearView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dp2pxRadius(mContext, 5.0F), mContext.getResources().getColor(R.color.color_ff815833), false, 2));
        bigYearView.setOnClickListener(new SiteActionClickListener(ZhDetialSiteActivity.this));

        smallYearView = findViewById(R.id.small_year);
        smallYearView.setOnClickListener(new SiteOpenClickListener(ZhDetialSiteActivity.this));
        smallYearView.setBackground(ContentUtils.createRoundedDrawable(DensityUtil.dp2pxRadius(mContext, 5.0F), mContext.getResources().getColor(R.color.color_ff815833), false, 2));
        bigYearText = findViewById(R.id.big_year_text);
        smallYearText = findViewById(R.id.small_year_text);
        // Starts the store check off the main thread; triggerRefresh does the same from outside.
        refresh();
    }

    public final void refresh() {
        ContentUtils.runAsync(new SiteStoreCheckRunnable(ZhDetialSiteActivity.this));
    }

    @Override
    public void initData() {
        Channel channel = new Channel();
        OdataBean odataBean = new OdataBean();
        odataBean.fields = channel.getFiled();
        odataBean.type = channel.getDbname();
        odataBean.start = 0;
        odataBean.order = "issue_year asc";
        // Asks for one channel ordered by issue_year ascending, which is the site's earliest-year
        // channel, with a query such as "site_id = 7". ChannelLoadListener2 handles the reply.
        odataBean.length = 1;
        String query = "site_id = " + site.getSite_id();
        odataBean.query = query;
        DramelorSDK.getDramelorApiInstance().loadOData(channel,new ChannelLoadListener2(ZhDetialSiteActivity.this),odataBean) ;
    }



    public void loadYearChannels() {
        // An empty cached list means the year has not been fetched yet. For site 7 and year 2021
        // the query is "site_id = 7 and issue_year = 2021", newest volume first with length 100,
        // answered by ChannelLoadListener3. A non-empty list is shown straight from the cache.
        if (map.get(selectedBigYear).get(selectedSmallYear).size() == 0) {
            zhRecyclerView.showLoadingView();
            Channel channel = new Channel();
            OdataBean odataBean = new OdataBean();
            odataBean.fields = channel.getFiled();
            odataBean.type = channel.getDbname();
            odataBean.start = 0;
            odataBean.order = "issue_vol desc";
            odataBean.length = 100;
            String query = "site_id = " + site.getSite_id() + " and issue_year = " + selectedSmallYear;
            DramelorSDK.Log(query);
            odataBean.query = query;
            DramelorSDK.getDramelorApiInstance().loadOData(channel,new ChannelLoadListener3(this),odataBean) ;

        } else {
            updateYearView();
        }

    }


    // 通过反射读取ZhyxhApi中注册的onAddSiteListener
    public final void bindAddSiteListener(){
        DramelorApi dramelorApi = DramelorSDK.getDramelorApiInstance();
       Class clazz =dramelorApi.getClass();
       try {
           // If the api class declares no such field, or access fails, the stack trace is printed
           // and addSiteListener keeps its current value, which is null at first.
           Field field=clazz.getDeclaredField("onAddSiteListener");
           field.setAccessible(true);
           addSiteListener=(OnAddSiteListener)field.get(dramelorApi);

       }catch (NoSuchFieldException e){
           e.printStackTrace();
       } catch (IllegalAccessException e) {
           e.printStackTrace();
       }
    }



    public final void updateYearView() {
        // The big year gets a trailing s, so 2010 shows as "2010s". The grid then gets the cached
        // list for the selected year.
        bigYearText.setText(selectedBigYear + "s");
        smallYearText.setText(selectedSmallYear + "");
        channelAdapter.setList(map.get(selectedBigYear).get(selectedSmallYear));
    }



    public final void showBigYearPopup() {
        // The popup, its list and its adapter are built once on first use; later calls only show
        // it again below bigYearView.
        if (bigYearPopup == null) {
            bigYearPopup = new PopupWindow(mContext);
            RecyclerView recyclerView = new RecyclerView(mContext);
            recyclerView.setBackgroundColor(Color.parseColor("#F4F4F4"));
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            bigYearAdapter = new YearAdapter(mContext, map);
            bigYearAdapter.setOnYearSelectListener(new BigYearSelectListener(ZhDetialSiteActivity.this));
            recyclerView.setAdapter(bigYearAdapter);
            bigYearPopup.setContentView(recyclerView);
            bigYearPopup.setOutsideTouchable(true);
            bigYearPopup.setFocusable(true);
            bigYearPopup.setWidth(DensityUtil.dp2px(mContext, 88.0F));
            bigYearPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        bigYearPopup.showAsDropDown(bigYearView);
    }

    public final void showSmallYearPopup() {
        if (smallYearPopup == null) {
            smallYearPopup = new PopupWindow(mContext);
            RecyclerView recyclerView = new RecyclerView(mContext);
            recyclerView.setBackgroundColor(Color.parseColor("#F4F4F4"));
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            smallYearAdapter = new MapYearAdapter(mContext, new LinkedHashMap<>());
            smallYearAdapter.setOnYearSelectListener(new SmallYearSelectListener(ZhDetialSiteActivity.this));
            recyclerView.setAdapter(smallYearAdapter);
            smallYearPopup.setContentView(recyclerView);
            smallYearPopup.setOutsideTouchable(true);
            smallYearPopup.setFocusable(true);
            smallYearPopup.setWidth(DensityUtil.dp2px(mContext, 88.0F));
            smallYearPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // The adapter's map is replaced on every show, so the list matches the currently selected
        // big year even though the popup is reused.
        smallYearAdapter.setMap(map.get(selectedBigYear));
        smallYearPopup.showAsDropDown(smallYearView);
    }

    public final void addChannels(List<Channel> list) {
        for (Channel bean : list) {
            // Channels missing a year, volume or issue are skipped, and so are years that fail to
            // parse. Only channels whose year equals selectedSmallYear are cached: with years
            // "2020", "abc" and "2021" and 2021 selected, only the last is kept.
            if (!TextUtils.isEmpty(bean.getIssue_year())
                    && !TextUtils.isEmpty(bean.getIssue_vol())
                    && !TextUtils.isEmpty(bean.getIssue_issue())) {
                try {
                    int year = Integer.parseInt(bean.getIssue_year());
                    if (year == selectedSmallYear) {
                        map.get(selectedBigYear).get(selectedSmallYear).add(bean);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        // Sorts the whole cached list by Channel's natural order, including channels added by
        // earlier calls.
        Collections.sort(map.get(selectedBigYear).get(selectedSmallYear));
    }

    /**
     * These static setters and invokers forward to the instance for callback classes that hold
     * this activity.
     */
    public static void setSmallIndex(ZhDetialSiteActivity activity, int index) {
        activity.selectedSmallIndex = index;
    }

    public static void setBigIndex(ZhDetialSiteActivity activity, int index) {
        activity.selectedBigIndex = index;
    }

    public static void addChannelsFrom(ZhDetialSiteActivity activity, List<Channel> list) {
        activity.addChannels(list);
    }

    public static void invokeUpdateYearView(ZhDetialSiteActivity activity) {
        activity.updateYearView();
    }

    public static void invokeShowBigYearPopup(ZhDetialSiteActivity activity) {
        activity.showBigYearPopup();
    }

    public static void invokeShowSmallYearPopup(ZhDetialSiteActivity activity) {
        activity.showSmallYearPopup();
    }

    /** Reads the collect state again after it changed. */
    public static void triggerRefresh(ZhDetialSiteActivity activity) {
        ContentUtils.runAsync(new SiteStoreCheckRunnable(activity));
    }
}
