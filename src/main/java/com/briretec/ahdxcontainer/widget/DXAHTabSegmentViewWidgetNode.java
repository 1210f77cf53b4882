/*
 * Renders a horizontal tab strip as a DinamicX widget node on top of a Material TabLayout wrapped
 * in an AHDxTabLayout. The onSet*Attribute overrides store indicator style, layout mode, spacing
 * and the tab list, and onRenderView turns that state into tabs. Each tab's content is its own
 * DinamicX card, bound to one JSON object from tabListData and rendered with a child template read
 * from the runtime data. Before binding, handleTabListData writes each object's index, container
 * id and selection flag, and MyTabSelectedListener rebinds a copy with the flag flipped whenever
 * the selection changes. Static maps keyed by container id route click and create-view callbacks
 * to outside code, and a download listener re-renders the tab cards once the tab engine reports
 * finished templates.
 */
package com.briretec.ahdxcontainer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.briretec.ahdxcontainer.utils.StringUtils;
import com.briretec.ahdxcontainer.view.AHDxTabLayout;
import com.briretec.dinamicX.AhDxManagerInternal;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.briretec.dinamicX.widget.DXAHFrameLayoutWidgetNode;
import com.google.android.material.tabs.TabLayout;
import com.taobao.android.AliImageFailEvent;
import com.taobao.android.AliImageListener;
import com.taobao.android.AliImageServiceFetcher;
import com.taobao.android.AliImageSuccEvent;
import com.taobao.android.dinamic.DinamicTagKey;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.log.DXLog;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.dinamicx.thread.DXRunnableManager;
import com.taobao.android.dinamicx.widget.DXImageWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * AHTabSegmentView
 * DXWidget
 *
 */
public class DXAHTabSegmentViewWidgetNode extends DXWidgetNode {
    /**
     * Attribute keys compared against in the onSet*Attribute and getDefaultValueFor* overrides
     * below; each key is matched exactly as given.
     */
    public static final long DXAHTABSEGMENTVIEW_AHTABSEGMENTVIEW = 8188760621295883806L;
    public static final long DXAHTABSEGMENTVIEW_DEFAULTSELECTEDTABID = 8980001304965329126L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORCOLOR = -5151416374116397110L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORHEIGHT = -3761529437537503451L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORIMAGENAME = -1587864805641167309L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORIMAGEURL = 5400402516109499876L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORTOPSPACING = 3965375259793494728L;
    public static final long DXAHTABSEGMENTVIEW_INDICATORWIDTH = -5149988469975039285L;
    public static final long DXAHTABSEGMENTVIEW_LAYOUTMODE = 2441585460004002605L;
    public static final long DXAHTABSEGMENTVIEW_TABHORIZONTALSPACING = -5838156086672686534L;
    public static final long DXAHTABSEGMENTVIEW_TABLISTDATA = -7825834101821941416L;

    /**
     * Any layoutMode other than DXAHTABSEGMENTVIEW_LAYOUTMODE_MEDIUM falls into the left-aligned
     * branch of setTabLayoutStyle, not only this value.
     */
    public static final int DXAHTABSEGMENTVIEW_LAYOUTMODE_LEFTTORIGHT = 0;

    /**
     * Centers the TabLayout inside its FrameLayout parent; see setTabLayoutStyle.
     */
    public static final int DXAHTABSEGMENTVIEW_LAYOUTMODE_MEDIUM = 1;
    private static final String TAG = "DXAHTabSegmentViewWidge";
    /**
     * Key written into every tab JSON object, holding TYPE_SELECTED or TYPE_UNSELECTED as a
     * string, so the tab template can style itself.
     */
    private static final String FIELD_NAME_SELECT = "isSelected";
    /**
     * Written by handleTabListData as the tab's position in string form, for example "2" for the
     * third tab.
     */
    private static final String FIELD_TAB_INDEX = "tabIndex";

    /**
     * Copied into each tab object from the runtime data's context.containerID, and also used as
     * the lookup key for the static callback maps.
     */
    private static final String FIELD_TAB_CONTAINER_ID = "containerID";

    /**
     * Read from each tab object and compared with defaultSelectedTabId to decide which tab starts
     * selected.
     */
    private static final String FIELD_TAB_ID = "tabId";

    /**
     * Selection flag values are strings, not booleans, because the template reads them as string
     * fields.
     */
    private static final String TYPE_SELECTED = "1";

    private static final String TYPE_UNSELECTED = "0";

    /**
     * 点击事件
     */
    private static Map<String, OnTabClickListener> mOnTabClickListenerMap = new HashMap<>();

    /**
     * 渲染Tab回调
     */
    private static Map<String, AHTabRenderCallback> sTabRenderCallbackMap = new HashMap<>();

    /**
     * Engine key each TabLayout already has a download listener registered with.
     */
    private static final Map<TabLayout, String> sDownloadListenerScenes = new WeakHashMap<>();


    /**
     * 默认选中的tabId
     * 非必须
     * 默认值：tabList中的第一个
     */
    private String defaultSelectedTabId = "0";

    /**
     * Tab选中指示器颜色
     * 非必须
     */
    private int indicatorColor;

    /**
     * Tab选中指示器高度
     * 非必须
     */
    private int indicatorHeight;

    /**
     * 指示器背景图片名称
     * 优先级▶：indicatorImageUrl
     * 提供本地图片的名称
     */
    private String indicatorImageName;

    /**
     * Used only when indicatorImageName is empty. It is loaded through the image service and
     * wrapped in a TabDrawable limited to indicatorWidth.
     */
    private String indicatorImageUrl;

    /**
     * 指示器与tabitem的距离
     * 非必须
     * 默认值：0
     */
    private int indicatorTopSpacing;

    /**
     * 指示器宽度
     * 非必须
     * 默认值：0
     */
    private int indicatorWidth;

    /**
     * 布局模式，默认 0，左对齐，1布局居中
     * 非必传
     * 默认值：0
     */
    private int layoutMode = 0;

    /**
     * 水平间距
     */
    private int tabHorizontalSpacing;

    /**
     * tab列表
     * 必须项
     * 默认值：void
     */
    private JSONArray tabListData;

    /**
     * Index of the tab that onRenderView selects after building the tabs. handleTabListData
     * updates it, and it keeps its previous value when no tabId matches a non-empty
     * defaultSelectedTabId.
     */
    private int currentPosition = 0;

    /**
     * 渲染tabItem的模板信息
     */
    private DXTemplateItem tabViewTemplate;

    /**
     * Taken from the runtime data's sceneType and suffixed by getTabSceneType to name the engine
     * that renders the tab cards.
     */
    private String tabViewSceneType = "";

    /**
     * 容器id
     */
    private String contextContainerId = "";

    /**
     * 是否异步加载本地资源
     * 默认true
     */
    private boolean asyncImageLoad = true;

    /**
     * Returns an empty node; the framework fills its state through the attribute setters or
     * onClone.
     */
    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHTabSegmentViewWidgetNode();
    }

    /**
     * Factory form of build for callers that need an IDXBuilderWidgetNode; it creates the same
     * empty node.
     */
    public static class Builder implements IDXBuilderWidgetNode {

        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHTabSegmentViewWidgetNode();
        }
    }

    /**
     * layoutMode defaults to left-to-right when the template does not set it.
     */
    @Override
    public int getDefaultValueForIntAttr(long attrId) {
        if (attrId == DXAHTABSEGMENTVIEW_LAYOUTMODE) {
            return DXAHTABSEGMENTVIEW_LAYOUTMODE_LEFTTORIGHT;
        }
        return super.getDefaultValueForIntAttr(attrId);
    }

    /**
     * Matches the field initializer, so tabs are selected by id "0" unless the template supplies
     * another id.
     */
    @Override
    public String getDefaultValueForStringAttr(long attrId) {
        if (attrId == DXAHTABSEGMENTVIEW_DEFAULTSELECTEDTABID) {
            return "0";
        }
        return super.getDefaultValueForStringAttr(attrId);
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    /**
     * Copies nothing, super included, when the source is not a tab segment node. tabListData and
     * tabViewTemplate are copied by reference, so the clone and the source share the same JSON
     * objects that handleTabListData mutates.
     */
    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {

        if (dxWidgetNode == null || !(dxWidgetNode instanceof DXAHTabSegmentViewWidgetNode)) {
            return;
        }
        super.onClone(dxWidgetNode, deepClone);
        DXAHTabSegmentViewWidgetNode tabSegmentViewWidgetNode = (DXAHTabSegmentViewWidgetNode) dxWidgetNode;
        this.defaultSelectedTabId = tabSegmentViewWidgetNode.defaultSelectedTabId;
        this.indicatorColor = tabSegmentViewWidgetNode.indicatorColor;
        this.indicatorHeight = tabSegmentViewWidgetNode.indicatorHeight;
        this.indicatorImageName = tabSegmentViewWidgetNode.indicatorImageName;
        this.indicatorImageUrl = tabSegmentViewWidgetNode.indicatorImageUrl;
        this.indicatorTopSpacing = tabSegmentViewWidgetNode.indicatorTopSpacing;
        this.indicatorWidth = tabSegmentViewWidgetNode.indicatorWidth;
        this.layoutMode = tabSegmentViewWidgetNode.layoutMode;
        this.tabHorizontalSpacing = tabSegmentViewWidgetNode.tabHorizontalSpacing;
        this.tabListData = tabSegmentViewWidgetNode.tabListData;
        this.currentPosition = tabSegmentViewWidgetNode.currentPosition;
        this.tabViewTemplate = tabSegmentViewWidgetNode.tabViewTemplate;
        this.tabViewSceneType = tabSegmentViewWidgetNode.tabViewSceneType;
        this.contextContainerId = tabSegmentViewWidgetNode.contextContainerId;
    }

    /**
     * The ripple is made transparent, and a non-full-width indicator follows the tab content
     * width. Clipping is turned off so tab cards can draw outside their bounds. The container id
     * is parsed here so that notifyOnCreateView can find its render callback.
     */
    @Override
    public View onCreateView(Context context) {

        AHDxTabLayout ahDxTabLayout = new AHDxTabLayout(context);
        TabLayout tabLayout = ahDxTabLayout.getTabLayout();
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        tabLayout.setTabIndicatorFullWidth(false);
        tabLayout.setClipChildren(false);
        tabLayout.setClipToPadding(false);
        parseContextContainerId();
        notifyOnCreateView(ahDxTabLayout.getTabLayout());
        return ahDxTabLayout;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The order matters. The selection listener is attached before tab.select() so that the first
     * selection already rebinds the card. The template must be parsed before initTab, which
     * returns early without it. handleTabListData must run before initTab so that the bound JSON
     * already carries the index and selection fields.
     */
    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);

        if (!(view instanceof AHDxTabLayout)) {
            return;
        }

        AHDxTabLayout ahDxTabLayout = (AHDxTabLayout) view;
        TabLayout tabLayout = ahDxTabLayout.getTabLayout();
        setTabSelectListener(this, tabLayout);

        parseTabViewTemplateInfo();
        parseContextContainerId();
        handleTabListData(tabListData);
        setTabLayoutStyle(tabLayout);
        initTab(context, tabLayout, tabListData);

        // getTabAt returns null when currentPosition is beyond the tab count, for example when
        // tabListData was empty and no tabs were created.
        TabLayout.Tab tab = tabLayout.getTabAt(currentPosition);
        if (tab != null) {
            tab.select();
        }

    }

    /**
     * Unrecognized keys go to the superclass so common widget attributes still apply.
     */
    @Override
    public void onSetIntAttribute(long key, int intValue) {
        if (key == DXAHTABSEGMENTVIEW_INDICATORCOLOR) {
            indicatorColor = intValue;
        } else if (key == DXAHTABSEGMENTVIEW_INDICATORHEIGHT) {
            indicatorHeight = intValue;
        } else if (key == DXAHTABSEGMENTVIEW_INDICATORTOPSPACING) {
            indicatorTopSpacing = intValue;
        } else if (key == DXAHTABSEGMENTVIEW_INDICATORWIDTH) {
            indicatorWidth = intValue;
        } else if (key == DXAHTABSEGMENTVIEW_LAYOUTMODE) {
            layoutMode = intValue;
        } else if (key == DXAHTABSEGMENTVIEW_TABHORIZONTALSPACING) {
            tabHorizontalSpacing = intValue;
        } else {
            super.onSetIntAttribute(key, intValue);
        }
    }

    /**
     * Stores the array itself, without copying; handleTabListData later writes into its objects.
     */
    @Override
    public void onSetListAttribute(long key, JSONArray jsonArray) {
        if (key == DXAHTABSEGMENTVIEW_TABLISTDATA) {
            tabListData = jsonArray;
        } else {
            super.onSetListAttribute(key, jsonArray);
        }
    }

    /**
     * defaultSelectedTabId may be set to an empty string, which handleTabListData treats as
     * "select the first tab".
     */
    @Override
    public void onSetStringAttribute(long key, String stringValue) {
        if (key == DXAHTABSEGMENTVIEW_DEFAULTSELECTEDTABID) {
            defaultSelectedTabId = stringValue;
        } else if (key == DXAHTABSEGMENTVIEW_INDICATORIMAGENAME) {
            indicatorImageName = stringValue;
        } else if (key == DXAHTABSEGMENTVIEW_INDICATORIMAGEURL) {
            indicatorImageUrl = stringValue;
        } else {
            super.onSetStringAttribute(key, stringValue);
        }
    }

    /**
     * 添加tab点击监听
     *
     * @param clickListener listener
     * @param type          type
     */
    public static void addOnTabClickListener(String type, OnTabClickListener clickListener) {
        if (clickListener == null || TextUtils.isEmpty(type)) {
            return;
        }
        mOnTabClickListenerMap.put(type, clickListener);
    }

    /**
     * 添加tab render回调
     *
     * @param type     type
     * @param callback callback
     */
    public static void addTabRenderCallback(String type, AHTabRenderCallback callback) {
        if (callback == null || TextUtils.isEmpty(type)) {
            return;
        }
        sTabRenderCallbackMap.put(type, callback);
    }

    /**
     * Walks the structure the card renders: the card's first child must be a DXRootView whose
     * first child carries the widget-node tag of a DXAHFrameLayoutWidgetNode. It returns null at
     * the first mismatch, which makes event posting a no-op.
     */
    private DXAHFrameLayoutWidgetNode findTabRootWidgetNode(AHDXBaseCardView tabView) {
        if (tabView == null || tabView.getChildCount() <= 0) {
            return null;
        }
        View childAt = tabView.getChildAt(0);
        if (childAt instanceof DXRootView) {
            DXRootView rootView = (DXRootView) childAt;
            if (rootView.getChildCount() > 0) {
                View childAt1 = rootView.getChildAt(0);
                Object tag = childAt1.getTag(DXWidgetNode.TAG_WIDGET_NODE);
                if (tag instanceof DXAHFrameLayoutWidgetNode) {
                    return (DXAHFrameLayoutWidgetNode) tag;
                }
            }
        }
        return null;
    }

    /**
     * Reverses the layout built in initTab: the tab's custom view is a FrameLayout whose first
     * child is the card. It is static so that the listener classes can use it without a node.
     */
    private static AHDXBaseCardView getTabDxContainer(@NonNull TabLayout.Tab tab) {
        View customView = tab.getCustomView();
        if (customView instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) customView;
            if (frameLayout.getChildCount() > 0) {
                View childAt = frameLayout.getChildAt(0);
                if (childAt instanceof AHDXBaseCardView) {
                    return (AHDXBaseCardView) childAt;
                }
            }
        }
        return null;
    }

    /**
     * For example, a sceneType of "home" gives "home_TabView". Both the card's engine identifier
     * and the download listener registration use this name.
     */
    private String getTabSceneType() {
        return tabViewSceneType + "_TabView";
    }

    private DXTemplateItem getTabViewTemplateInfo() {
        return tabViewTemplate;
    }

    /**
     * Mutates the objects inside tabListData in place. For example, with ids ["a","b","c"] and a
     * default of "b", the objects get tabIndex "0","1","2", isSelected "0","1","0", and
     * currentPosition becomes 1. If several tabs share the id, each is marked "1" and the last
     * one's index wins.
     */
    private void handleTabListData(JSONArray tabListData) {
        if (tabListData == null || tabListData.isEmpty()) {
            return;
        }
        // 如果没有defaultId，只使用 position = -1
        if (TextUtils.isEmpty(defaultSelectedTabId)) {
            // -1 marks "no default". It survives the loop only if no tabId equals the empty
            // string, and is then turned into 0 below.
            currentPosition = -1;
        }
        for (int index = 0; index < tabListData.size(); index++) {
            JSONObject data = tabListData.getJSONObject(index);
            // 添加数据
            data.put(FIELD_TAB_INDEX, String.valueOf(index));
            data.put(FIELD_TAB_CONTAINER_ID, contextContainerId);
            String tabId = data.getString(FIELD_TAB_ID);
            // 设置默认选中的tab
            if (tabId != null && tabId.equals(defaultSelectedTabId)) {
                data.put(FIELD_NAME_SELECT, TYPE_SELECTED);
                currentPosition = index;
            } else {
                data.put(FIELD_NAME_SELECT, TYPE_UNSELECTED);
            }
        }
        if (currentPosition == -1) {
            currentPosition = 0;
        }
    }

    // 构建为TabLayout创建Tab Item
    private void initTab(Context context, TabLayout tabLayout, JSONArray tabListData) {
        if (tabListData == null || tabListData.isEmpty()) {
            return;
        }
        // Without a parsed child template nothing can be rendered, so no tabs are created or
        // updated.
        DXTemplateItem tabViewTemplate = getTabViewTemplateInfo();
        if (tabViewTemplate == null) {
            return;
        }

        // Registers one download listener per TabLayout and scene. The weak map lets entries
        // disappear with the layout, and a scene change registers a new listener for the new
        // engine.
        String sceneType = getTabSceneType();
        if (!sceneType.equals(sDownloadListenerScenes.get(tabLayout))) {
            AlihDinamicXManager.getInstance().getDxEngine(sceneType).
                    registerNotificationListener(new DxDownloadListener(tabLayout));
            sDownloadListenerScenes.put(tabLayout, sceneType);
        }

        // Reuses existing tabs by index and creates only the missing ones. addTab(tab, false)
        // avoids changing the selection while tabs are added.
        for (int index = 0; index < tabListData.size(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab == null) {
                tab = tabLayout.newTab();
                tabLayout.addTab(tab, false);
            }
            tab.view.setClipChildren(false);
            tab.view.setClipToPadding(false);
            // Earlier tabs get higher elevation, so they draw above later ones where unclipped
            // content overlaps. With 3 tabs the z values are 3, 2 and 1.
            tab.view.setZ(tabListData.size() - index);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setClipChildren(false);
            frameLayout.setClipToPadding(false);
            ViewGroup.MarginLayoutParams fLP = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            frameLayout.setLayoutParams(fLP);
            //dx动态信息
            AHDXBaseCardView ahdxBaseCardView = new AHDXBaseCardView(context) {
                @Override
                public String getEngineIdentifier() {
                    return getTabSceneType();
                }
            };
            ahdxBaseCardView.setRenderClipChildren(false);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 居底部显示
            flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            // 底部距离
            flp.bottomMargin = indicatorHeight + indicatorTopSpacing;
            frameLayout.addView(ahdxBaseCardView, flp);
            ahdxBaseCardView.bindData(tabViewTemplate, tabListData.getJSONObject(index));
            // 移除旧的customView
            View tabCustomView = tab.getCustomView();
            if (tabCustomView != null) {
                tab.view.removeView(tabCustomView);
            }

            int finalIndex = index;
            // Reports the tab's index to the outside listener registered for this container, then
            // posts a click event into the tab card's root node.
            tab.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(finalIndex);
                    postTabClickEvent(ahdxBaseCardView);
                }
            });
            tab.setCustomView(frameLayout);
            // Posted once per tab, and each run recomputes the margins for all tabs. Half the
            // spacing goes on each inner side, so adjacent tabs end up tabHorizontalSpacing apart.
            setTabIndicatorStyle(tabLayout, this.tabHorizontalSpacing / 2);
        }
    }

    /**
     * Reads data.context.containerID, falling back to "". An empty id disables both the
     * click-listener and render-callback lookups.
     */
    private void parseContextContainerId() {
        JSONObject dxContext = JsonUtils.safeGetJsonObject(getDXRuntimeContext().getData(), "context");
        contextContainerId = JsonUtils.safeGetValueV2(dxContext, FIELD_TAB_CONTAINER_ID, String.class, "");
    }

    /**
     * Builds the tab template only when name, url and version are all non-blank, and passes 1 to
     * safeParseLong as the fallback version. Any exception, such as a missing templateInfo or
     * extension object, is caught and shown as a toast in debug mode. If childTemplateInfo is
     * absent, tabViewTemplate keeps its earlier value.
     */
    private void parseTabViewTemplateInfo() {
        try {
            JSONObject dataObj = getDXRuntimeContext().getData();
            JSONObject templateInfo = dataObj.getJSONObject("templateInfo");
            // sceneType is stored before templateInfo and extension are dereferenced, so it is set
            // even when parsing fails later.
            this.tabViewSceneType = dataObj.getString("sceneType");

            JSONObject extension = templateInfo.getJSONObject("extension");
            JSONObject childTemplateInfo = extension.getJSONObject("childTemplateInfo");
            if (childTemplateInfo != null) {
                String name = childTemplateInfo.getString("name");
                String url = childTemplateInfo.getString("url");
                String version = childTemplateInfo.getString("version");
                if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(url) && StringUtils.isNotBlank(version)) {
                    DXTemplateItem dxTemplateItem = new DXTemplateItem();
                    this.tabViewTemplate = dxTemplateItem;
                    dxTemplateItem.name = name;
                    dxTemplateItem.templateUrl = url;
                    dxTemplateItem.version = DXDataUtils.safeParseLong(version, 1L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (AhDxManagerInternal.getInstance().isDebug()) {
                AHDxToastUtil.show("DXAHTabSegmentViewWidgetNode childTemplateInfo 解析失败", 1);
            }
        }
    }

    /**
     * Delivers a fixed click event to the tab template's root node. Nothing is posted when the
     * card has not rendered a matching root.
     */
    private void postTabClickEvent(AHDXBaseCardView tabView) {
        DXAHFrameLayoutWidgetNode rootWidgetNode = findTabRootWidgetNode(tabView);
        if (rootWidgetNode != null) {
            DXEvent dxEvent = new DXEvent(5327268914103406564L);
            rootWidgetNode.postEvent(dxEvent);
        }
    }

    /**
     * Same path as postTabClickEvent but with the selected event id; it is called from
     * renderTabSelected after each rebind.
     */
    private void postTabSelectedEvent(AHDXBaseCardView tabView) {
        DXAHFrameLayoutWidgetNode rootWidgetNode = findTabRootWidgetNode(tabView);
        if (rootWidgetNode != null) {
            DXEvent dxEvent = new DXEvent(1579139892965335135L);
            rootWidgetNode.postEvent(dxEvent);
        }
    }

    /**
     * 移除TAB点击监听
     *
     * @param type type
     */
    public static void removeOnTabClickListener(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        mOnTabClickListenerMap.remove(type);
    }

    /**
     * 移除tab render回调
     *
     * @param type type
     */
    public static void removeTabRenderCallback(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        sTabRenderCallbackMap.remove(type);
    }

    /**
     * TAG_IMAGE_NAME on the TabLayout records the current indicator source, so repeating the same
     * name skips reloading. The drawable is set directly as the indicator, without the TabDrawable
     * width wrapper used for URLs and colors.
     */
    private void setLocalRes(TabLayout tabLayout, String localImageName) {
        if (localImageName == null) {
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, null);
            return;
        }
        if (localImageName.equals((String) tabLayout.getTag(DinamicTagKey.TAG_IMAGE_NAME))) {
            return;
        }

        LoadDrawableTask task = new LoadDrawableTask(tabLayout, localImageName);

        // In async mode the tag is written before scheduling, so onPostExecute can drop a result
        // that a newer name has superseded. The synchronous branch loads the resource on the
        // calling thread.
        if (asyncImageLoad) {
            tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, localImageName);
            DXRunnableManager.scheduledAsyncTask(task);
        } else {
            Drawable drawable = task.getDrawable();
            tabLayout.setSelectedTabIndicator(drawable);
            tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, localImageName);
        }
    }

    /**
     * Shares the TAG_IMAGE_NAME tag with setLocalRes. The tag is set before fetching, so a
     * repeated call with the same URL returns early even while the first load is still pending.
     */
    private void setNetRes(@NonNull final TabLayout tabLayout, String indicatorImageUrl) {
        if (indicatorImageUrl == null) {
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, null);
            return;
        }
        if (indicatorImageUrl.equals((String) tabLayout.getTag(DinamicTagKey.TAG_IMAGE_NAME))) {
            return;
        }

        tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, indicatorImageUrl);
        AliImageServiceFetcher.getImageService()
                .getAliImageInterface(getDXRuntimeContext().getContext())
                .load(indicatorImageUrl)
                .succListener(new AliImageListener<AliImageSuccEvent>() {
                    @Override
                    public boolean onHappen(AliImageSuccEvent event) {
                        if (event == null) {
                            return false;
                        }
                        BitmapDrawable drawable = event.getDrawable();
                        if (drawable == null) {
                            return false;
                        }
                        // Centers the bitmap at indicatorWidth inside the indicator bounds; see
                        // TabDrawable.draw for how the width is clamped.
                        TabDrawable tabDrawable = new TabDrawable(drawable, indicatorWidth);
                        tabLayout.setSelectedTabIndicator(tabDrawable);
                        return false;
                    }
                })
                .failListener(new AliImageListener<AliImageFailEvent>() {
                    @Override
                    public boolean onHappen(AliImageFailEvent event) {
                        return false;
                    }
                })
                .fetch();
    }

    /**
     * 调整tab 之间间距
     */
    private void setTabIndicatorStyle(@NonNull final TabLayout tabLayout, final int tabHorizontalSpacingHalf) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tabLayout.getTabCount() <= 0) {
                        return;
                    }
                    TabLayout.Tab tabZero = tabLayout.getTabAt(0);
                    if (tabZero == null) {
                        return;
                    }
                    if (tabZero.view.getParent() == null ||
                            !(tabZero.view.getParent() instanceof LinearLayout)) {
                        return;
                    }
                    LinearLayout linearLayout = (LinearLayout) tabZero.view.getParent();
                    linearLayout.setClipChildren(false);
                    linearLayout.setClipToPadding(false);
                    if (tabLayout.getTabCount() >= 2) {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab != null && tab.view.getLayoutParams() != null) {
                                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
                                layoutParams.leftMargin = tabHorizontalSpacingHalf;
                                layoutParams.rightMargin = tabHorizontalSpacingHalf;
                                if (i == 0) {
                                    layoutParams.leftMargin = 0;
                                } else if (i == tabLayout.getTabCount() - 1) {
                                    layoutParams.rightMargin = 0;
                                }
                            }
                        }
                    } else {
                        if (tabZero.view.getLayoutParams() != null) {
                            ((ViewGroup.MarginLayoutParams) tabZero.view.getLayoutParams()).leftMargin = 0;
                            ((ViewGroup.MarginLayoutParams) tabZero.view.getLayoutParams()).rightMargin = 0;
                        }
                    }
                    linearLayout.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The gravity casts assume the TabLayout sits in a FrameLayout. layoutMode 1 centers it, and
     * every other value aligns it left.
     */
    private void setTabLayoutStyle(@NonNull TabLayout tabLayout) {
        if (layoutMode == DXAHTABSEGMENTVIEW_LAYOUTMODE_MEDIUM) {
            if (tabLayout.getLayoutParams() != null) {
                ((FrameLayout.LayoutParams) tabLayout.getLayoutParams()).gravity = Gravity.CENTER;
            }
        } else {
            if (tabLayout.getLayoutParams() != null) {
                ((FrameLayout.LayoutParams) tabLayout.getLayoutParams()).gravity = Gravity.LEFT;
            }
        }
        // An indicator height of 0 is also applied, and 0 is the default when the template sets
        // none.
        if (indicatorHeight >= 0) {
            tabLayout.setSelectedTabIndicatorHeight(indicatorHeight);
        }
        // A color of 0 is treated as unset and leaves the current indicator color.
        if (indicatorColor != 0) {
            tabLayout.setSelectedTabIndicatorColor(indicatorColor);
        }

        // Indicator source precedence is a local image name first, then a URL, then a color
        // drawable limited to indicatorWidth. Without any of these, the custom indicator drawable
        // is cleared.
        if (!TextUtils.isEmpty(indicatorImageName)) {
            setLocalRes(tabLayout, indicatorImageName);
        } else if (!TextUtils.isEmpty(indicatorImageUrl)) {
            setNetRes(tabLayout, indicatorImageUrl);
        } else {
            if (indicatorWidth > 0) {
                ColorDrawable colorDrawable = new ColorDrawable(this.indicatorColor);
                TabDrawable tabDrawable = new TabDrawable(colorDrawable, indicatorWidth);
                tabLayout.setSelectedTabIndicator(tabDrawable);
            } else {
                tabLayout.setSelectedTabIndicator(null);
            }
        }
    }

    /**
     * Lets outside code customize the freshly created TabLayout through the callback registered
     * under this node's container id. It does nothing when no callback matches.
     */
    public void notifyOnCreateView(TabLayout childItem) {
        if (childItem == null) {
            return;
        }
        if (sTabRenderCallbackMap == null || sTabRenderCallbackMap.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(contextContainerId)) {
            return;
        }

        AHTabRenderCallback tabRenderCallback = sTabRenderCallbackMap.get(contextContainerId);
        if (tabRenderCallback != null) {
            tabRenderCallback.onCreateView(childItem);
        }
    }

    /**
     * 设置TAB选中监听
     *
     * @param tabSegmentViewWidgetNode tabSegmentViewWidgetNode
     * @param tabLayout                tabLayout
     */
    public void setTabSelectListener(@NonNull final DXAHTabSegmentViewWidgetNode tabSegmentViewWidgetNode,
                                     @NonNull final TabLayout tabLayout) {
        try {
            Object tag = tabLayout.getTag();
            if (tag instanceof MyTabSelectedListener) {
                ((MyTabSelectedListener) tag).tabSegmentViewWidgetNode = tabSegmentViewWidgetNode;
            } else {
                MyTabSelectedListener tabSelectedListener = new MyTabSelectedListener();
                tabSelectedListener.tabSegmentViewWidgetNode = tabSegmentViewWidgetNode;
                tabLayout.addOnTabSelectedListener(tabSelectedListener);
                tabLayout.setTag(tabSelectedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击事件
     *
     * @param currentSelectPosition currentSelectPosition
     */
    public void onTabClick(int currentSelectPosition) {
        if (mOnTabClickListenerMap == null || mOnTabClickListenerMap.size() <= 0) {
            return;
        }
        if (TextUtils.isEmpty(contextContainerId)) {
            return;
        }
        OnTabClickListener onTabClickListener = mOnTabClickListenerMap.get(contextContainerId);
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(currentSelectPosition);
        }
    }

    /**
     * 点击事件回调参数
     */
    public interface OnTabClickListener {
        public void onTabClick(int currentSelectPosition);
    }

    /**
     * Draws the wrapped drawable horizontally centered within the indicator bounds at a fixed
     * width. A width of 0 or less, or one wider than the bounds, uses the full width. For example,
     * bounds 0..100 with width 40 give offset 30 and draw at 30..70. With bounds 0..101, integer
     * division gives 30..71.
     */
    public static class TabDrawable extends Drawable {
        private Drawable drawable;
        private int width;

        public TabDrawable(Drawable drawable, int width) {
            this.drawable = drawable;
            this.width = width;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                Rect bounds = getBounds();
                int maxWidth = bounds.right - bounds.left;
                int drawWidth = width;
                if (drawWidth > maxWidth || drawWidth <= 0) {
                    drawWidth = maxWidth;
                }
                int offset = (maxWidth - drawWidth) / 2;
                drawable.setBounds(bounds.left + offset, bounds.top, bounds.right - offset, bounds.bottom);
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        /**
         * UNKNOWN because the wrapped drawable, and so the opacity, varies.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    /**
     * Holds the TabLayout weakly and keeps only the application context, so a pending load does
     * not keep the view or its activity alive. getDrawable is also called directly for synchronous
     * loads.
     */
    public static class LoadDrawableTask extends AsyncTask<Void, Void, Drawable> {
        private WeakReference<TabLayout> tabLayoutWeakReference;
        @SuppressLint("StaticFieldLeak")
        private Context context;
        private String localImageName;

        public LoadDrawableTask(TabLayout tabLayout, String imageName) {
            this.tabLayoutWeakReference = new WeakReference<>(tabLayout);
            this.localImageName = imageName;
            this.context = tabLayout.getContext().getApplicationContext();
        }

        @Nullable
        public Drawable getDrawable() {
            // A resource id of 0 means no drawable with that name was found, so the method returns
            // null.
            int id = DXImageWidgetNode.getDrawableId(context, localImageName);
            if (id == 0) {
                return null;
            }
            Drawable drawable = null;
            try {
                drawable = context.getDrawable(id);
            } catch (Exception e) {
                DXLog.e(TAG, "Get Drawable parser exception", e);
            }
            return drawable;
        }

        @Override
        public Drawable doInBackground(Void... voids) {
            return getDrawable();
        }

        /**
         * Drops the result if the layout has been collected or the tag now names another image. A
         * null drawable is still applied and clears the indicator.
         */
        @Override
        public void onPostExecute(Drawable drawable) {
            TabLayout tabLayout = tabLayoutWeakReference.get();
            if (tabLayout == null) {
                return;
            }
            String nowName = (String) tabLayout.getTag(DinamicTagKey.TAG_IMAGE_NAME);
            if (!localImageName.equals(nowName)) {
                return;
            }
            tabLayout.setSelectedTabIndicator(drawable);
            tabLayout.setTag(DinamicTagKey.TAG_IMAGE_NAME, localImageName);
        }
    }

    /**
     * Holds the TabLayout weakly. On any notification that lists finished templates, it re-renders
     * every tab card, without checking which templates finished.
     */
    public static class DxDownloadListener implements IDXNotificationListener {

        private final WeakReference<TabLayout> tabLayoutWeakReference;

        public DxDownloadListener(TabLayout tabLayout) {
            tabLayoutWeakReference = new WeakReference<>(tabLayout);
        }

        private void notifyDXDownloadSuccess(List<DXTemplateItem> finishedTemplateItems) {
            if (finishedTemplateItems == null || finishedTemplateItems.size() <= 0) {
                return;
            }
            TabLayout tabLayout = tabLayoutWeakReference.get();
            if (tabLayout == null || tabLayout.getTabCount() == 0) {
                return;
            }
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                AHDXBaseCardView tabDxContainer = getTabDxContainer(tab);
                if (tabDxContainer != null) {
                    tabDxContainer.reRenderView(true);
                }
            }

            // Re-rendered cards may change size, so the strip is laid out again.
            tabLayout.requestLayout();
        }

        /**
         * Exceptions while re-rendering are caught so that a failure does not propagate into the
         * engine's notification dispatch.
         */
        @Override
        public void onNotificationListener(DXNotificationResult dxNotificationResult) {
            if (dxNotificationResult == null) {
                return;
            }
            try {
                notifyDXDownloadSuccess(dxNotificationResult.finishedTemplateItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 回调
     */
    public static abstract class AHTabRenderCallback {
        /**
         * 创建TabView回调
         *
         * @param tabLayout
         */
        public void onCreateView(@NonNull TabLayout tabLayout) {

        }
    }

    /**
     * The node field is package-private so setTabSelectListener can repoint a reused listener to
     * the current node. The private constructor means instances come only from that method.
     */
    public static class MyTabSelectedListener implements TabLayout.OnTabSelectedListener {

        DXAHTabSegmentViewWidgetNode tabSegmentViewWidgetNode;

        private MyTabSelectedListener() {
        }

        /**
         * Binds a copy of the tab's object with isSelected set to "1". The copy's tabId, or "0" if
         * it has none, is stored as defaultSelectedTabId, so the next render reselects this tab.
         * Positions beyond tabListData are ignored.
         */
        private void renderTabSelected(TabLayout.Tab tab) {
            if (tabSegmentViewWidgetNode == null) {
                return;
            }
            AHDXBaseCardView dxContainer = getTabDxContainer(tab);
            if (dxContainer == null) {
                return;
            }
            int selectedItemPos = tab.getPosition();

            if (selectedItemPos >= tabSegmentViewWidgetNode.tabListData.size()) {
                return;
            }
            JSONObject data = tabSegmentViewWidgetNode.tabListData.getJSONObject(selectedItemPos);

            // The JSON round trip makes a deep copy, so flipping the flag does not change the
            // shared tabListData, which keeps the values handleTabListData wrote.
            JSONObject copyData = (JSONObject) JSON.parse(data.toString());
            tabSegmentViewWidgetNode.defaultSelectedTabId = JsonUtils.safeGetValueV2(copyData, FIELD_TAB_ID, String.class, "0");
            copyData.put(FIELD_NAME_SELECT, TYPE_SELECTED);
            dxContainer.bindData(tabSegmentViewWidgetNode.getTabViewTemplateInfo(), copyData);

            tabSegmentViewWidgetNode.postTabSelectedEvent(dxContainer);
        }

        /**
         * Reselection rebinds the card and posts the selected event again, the same as a new
         * selection.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            DXLog.d(TAG, "onTabReselected");
            renderTabSelected(tab);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            DXLog.d(TAG, "onTabSelected");
            renderTabSelected(tab);
        }

        /**
         * Mirrors renderTabSelected with isSelected set to "0". It posts no event and leaves
         * defaultSelectedTabId unchanged.
         */
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            DXLog.d(TAG, "onTabUnselected");
            if (tabSegmentViewWidgetNode == null) {
                return;
            }
            AHDXBaseCardView dxContainer = getTabDxContainer(tab);
            if (dxContainer == null) {
                return;
            }
            int unSelectedItemPos = tab.getPosition();
            if (unSelectedItemPos >= tabSegmentViewWidgetNode.tabListData.size()) {
                return;
            }
            JSONObject data = tabSegmentViewWidgetNode.tabListData.getJSONObject(unSelectedItemPos);

            JSONObject copyData = (JSONObject) JSON.parse(data.toString());
            copyData.put(FIELD_NAME_SELECT, TYPE_UNSELECTED);
            dxContainer.bindData(tabSegmentViewWidgetNode.getTabViewTemplateInfo(), copyData);
        }
    }
}
