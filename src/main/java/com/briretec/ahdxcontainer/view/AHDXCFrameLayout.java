/*
 * Hosts a list page built from server data for one scene. Data comes from an IDataProvider, by
 * default a paged mtop request. The response is parsed into an AHDXContainerModule, which
 * configures the surrounding views (fixed title bar, fixed operation group, floating headers,
 * floating windows, page background) and is then handed to AHDXContainerEngine, which builds and
 * fills the RecyclerView. Callers set an info provider, call initView to create the engine and
 * loading controller, then call initData, which shows loading, renders any cached copy and
 * requests the first page. Later requests (refresh, silent refresh, load-more) reuse the same
 * path. A shared cumulative scroll offset drives header alpha, background offset and
 * floating-window visibility.
 */
package com.briretec.ahdxcontainer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.briretec.ahdxcontainer.AHDXCDataChangeParser;
import com.briretec.ahdxcontainer.AHDXContainerEngine;
import com.briretec.ahdxcontainer.R;
import com.briretec.ahdxcontainer.api.AHDXCOnScrollListener;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.api.DXCardRenderCallback;
import com.briretec.ahdxcontainer.api.IViewProvider;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.card.AHDXBaseCardView;
import com.briretec.ahdxcontainer.utils.AHDXContainerCacheUtil;
import com.briretec.ahdxcontainer.utils.AHDxViewUtils;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.utils.DXCFloatWindowUtils;
import com.briretec.ahdxcontainer.utils.MockUtils;
import com.briretec.ahdxcontainer.view.noviceguide.INoviceGuideShowCallBack;
import com.briretec.ahdxcontainer.view.noviceguide.MaskInfo;
import com.briretec.ahdxcontainer.view.noviceguide.NoviceGuideRunner;
import com.briretec.ahdxcontainer.view.noviceguide.NoviceGuideUtils;
import com.briretec.ahdxcontainer.view.tips.AHTipsData;
import com.briretec.ahdxcontainer.view.tips.AHTipsUtil;
import com.briretec.client.view.loading.LoadingController;
import com.briretec.client.view.loading.LoadingInterface;
import com.briretec.client.view.recyclerview.AHLoadMoreRecyclerView;
import com.briretec.client.view.recyclerview.RecyclerUtils;
import com.briretec.client.view.recyclerview.adapter.AHBaseTypeAdapter;
import com.briretec.client.view.refresh.AHSmartRefreshUtil;
import com.briretec.dinamicX.AhDxManagerInternal;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.ICustomEventCallbackV2;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.briretec.dinamicX.event.AhEventContext;
import com.briretec.dinamicX.expression.parser.AhDXExpressionParser;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;
import com.briretec.dinamicX.notification.IAHDXNotificationListener;
import com.briretec.dinamicX.notification.IAHDXNotificationListenerV2;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.DXMtopUtil;
import com.briretec.dinamicX.utils.JsonUtils;
import com.briretec.dinamicX.utils.MainHandler;
import com.briretec.dinamicX.utils.PackageUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.expression.event.DXPageChangeEvent;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.IPhenixListener;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registered as a LifecycleObserver: the host must add it to a Lifecycle. Only then does ON_CREATE
 * register the notification and custom-event handlers, and ON_DESTROY remove them and release the
 * engine.
 */
public class AHDXCFrameLayout extends FrameLayout implements LifecycleObserver {

    private static final String TAG = "AHDXCFrameLayout";
    /**
     * Default API name returned by AbsMtopInfoProvider.getMtopApi, so subclasses that do not
     * override it send requests to this endpoint.
     */
    private static final String API_DEFAULT_DINAMIC_SCENCE = "mtop.briretec.mobile.app.card.getSceneData";
    /**
     * When a silent-refresh notification sets extClearMode to this value, a later pull-to-refresh
     * keeps the accumulated silent-refresh parameters instead of clearing them.
     */
    private static final String SLIENT_REFRESH_CLEAR_MODE_NEVER = "never";

    LinearLayout mFixedTitleBarGroup;
    LinearLayout mFixedOperationGroup;
    FrameLayout mContainerBodyGroup;
    FrameLayout mFloatingWindowGroup;
    /**
     * Built in code rather than inflated. ensurePTRRecyclerView and ensureRecyclerView move it
     * between the SmartRefreshLayout and the body group, and it holds the RecyclerView, the
     * floating headers and the tips container.
     */
    AHDXCbodyLayout mContainerBodyContentRoot;
    ImageSwitcher mBgImageSwitcher;

    /**
     * Created only in initView. Several public methods (getDataList, getContainerID, cleanCache,
     * notifyDataSetChanged and others) dereference it without a check, so they require initView to
     * have run first.
     */
    private AHDXContainerEngine ahdxContainerEngine;
    private AHDXContainerEngine.OnLoadMoreListener onLoadMoreListener;
    private OnRefreshListener onRefreshListener;
    private ScrollListener mScrollListener;
    private MyOnMultiPurposeListener onMultiPurposeListener;
    /**
     * Created lazily by the first ensurePTRRecyclerView and then reused, so the refresh header and
     * drag settings survive later re-configurations.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * Replaced with the engine's content view on every initEngineData, which is why it is null
     * until the first successful render from cache or network.
     */
    private RecyclerView recyclerView;
    private AHBaseTypeAdapter adapter;
    private AHDXLoadingConfig loadingConfig;

    private LoadingInterface mLoadingController;
    /**
     * The constructor links this default provider back to the layout so it can read
     * mSlientRefreshRequestExt. A provider installed through setDataProvider gets neither that
     * link nor the server page size.
     */
    private IDataProvider dataProvider = new DefaultMtopDataProvider();
    /**
     * Kept here as well as in the default provider, because getSceneType and getCacheKey read it
     * directly.
     */
    private IMtopInfoProvider mtopInfoProvider;
    private DefaultDataRequestListener requestListener = new DefaultDataRequestListener();
    public String mSessionId = UUID.randomUUID().toString();
    private AHDXContainerModule curContainerModule;
    /**
     * Empty until initView or getSceneType fills it. Every notification handler compares the
     * incoming sceneType against it, and it also names the memory cache entry and the custom
     * event.
     */
    private String mSceneType = "";
    private DefaultDXCEventListener dxcEventListener = new DefaultDXCEventListener();
    /**
     * The default returns null, so onCacheSuccess has no local fallback unless the host supplies a
     * provider with setSceneCacheProvider.
     */
    private ISceneCacheProvider mSceneCacheProvider = new ISceneCacheProvider() {
        @Override
        public String getLocalCache(String sceneType) {
            return null;
        }
    };
    private NoviceGuideRunner mNoviceGuideRunner;
    /**
     * Set by the runner's shown callback. Once true, showNoviceGuide returns at once for the rest
     * of this instance's life, so the guide appears at most once per layout.
     */
    private boolean mNoviceGuideShown;
    /**
     * Passed unchanged to each NoviceGuideRunner. Replacing the map affects only guides scheduled
     * afterwards.
     */
    private Map<String, String> mCommonNoviceGuideUtMap = new HashMap<>();
    /**
     * Set by the kVisibleAgainRefresh notification and consumed by the next ON_RESUME. That
     * handler clears the flag before starting a silent refresh, so each notification causes at
     * most one refresh.
     */
    private boolean visibleAgainRefreshFlag = false;
    /**
     * Floating headers whose whole alpha follows scrolling. It is cleared and refilled in
     * configEngineWrapperView, so it only ever holds views from the latest configuration.
     */
    List<View> alphaTitleViewList = new ArrayList<>();
    //滑入滑出floatingwindow处理
    List<Pair<View, AHDXCDataItem>> mSlideInOutFloatWindowViewList = new ArrayList<>();
    /**
     * Floating headers whose background alone fades in with scrolling while the content stays
     * opaque. It is rebuilt together with alphaTitleViewList.
     */
    List<View> mAlphaBgViewList = new ArrayList<>();

    /**
     * Default handler for a matching silent-refresh notification. It runs after the notification's
     * string fields have been merged into mSlientRefreshRequestExt, so the request it starts
     * already carries them.
     */
    private IAHDXNotificationListener dxSlientRefreshContainerNotificationListener = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            slientRefreshData();
        }
    };
    private SafeRenderCallback mSafeRenderCallback = new SafeRenderCallback();
    /**
     * A plain instance keeps the base behaviour: an empty first-page response clears the list.
     * Hosts override clearWhenRefreshNoData to keep the old content.
     */
    private AbsSwitcher mSwitcher = new AbsSwitcher() {
    };
    /**
     * String parameters gathered from silent-refresh notifications. The default provider merges
     * them last into each request's extensions, so they override same-named keys from the info
     * provider, on every status including load-more.
     */
    private Map<String, String> mSlientRefreshRequestExt = new HashMap<>();
    private String mSlientRefreshRequestExtClearMode;

    public AHDXCFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public AHDXCFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Gives the layout its own WRAP_CONTENT params. A parent that adds it with explicit params
        // replaces these.
        setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        // Inflates the shell layout into this view; the findViewById calls that follow only find
        // their views after this inflation.
        View.inflate(context, R.layout.ahdxc_container_layout, this);
        mFixedTitleBarGroup = findViewById(R.id.ahdxc_container_fix_titlebar_group);
        mFixedOperationGroup = findViewById(R.id.ahdxc_container_operation_group);
        mContainerBodyGroup = findViewById(R.id.ahdxc_container_body_group);
        mFloatingWindowGroup = findViewById(R.id.ahdxc_container_floatingwindow_group);

        mContainerBodyContentRoot = new AHDXCbodyLayout(context);
        initBgImageSwitcher();
        // ScrollListener holds this layout so its scroll callbacks can update title alpha,
        // background offset and floating windows here.
        mScrollListener = new ScrollListener(this);
        onMultiPurposeListener = new MyOnMultiPurposeListener();

        // Always true at construction because of the field initializer. It links the default
        // provider back to this layout for the silent-refresh parameters.
        if (dataProvider instanceof DefaultMtopDataProvider) {
            ((DefaultMtopDataProvider) dataProvider).setAHDXCFrameLayout(this);
        }
    }

    /**
     * Sets a 600 ms alpha cross-fade between background images. setAnimateFirstView(false) makes
     * the first image appear without fading in, and the factory builds full-width ImageViews that
     * keep the image's aspect ratio.
     */
    private void initBgImageSwitcher() {
        mBgImageSwitcher = findViewById(R.id.ahdxc_container_bg_image);
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(600);
        Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(600);
        mBgImageSwitcher.setInAnimation(in);
        mBgImageSwitcher.setAnimateFirstView(false);
        mBgImageSwitcher.setOutAnimation(out);
        mBgImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                ));
                return imageView;
            }
        });
    }

    /**
     * 从本地json文件模拟数据获取
     */
    public class MockDataProvider implements IDataProvider {
        @Override
        public void getData(String status, IMtopCallback callback) {
            // 模拟网络请求
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = MockUtils.getJSONData(getContext(), "dxc_demo2.json");
                    // 结果通知
                    callback.onSuccess(data);
                }
            }, 3000);
        }
    }

    /**
     * 默认通过mtop请求获取数据的dataProvider
     */
    public static class DefaultMtopDataProvider implements IDataProvider {

        /**
         * Reset to 1 by init, refresh and silent refresh, and advanced only inside the success
         * callback of a load-more.
         */
        int pageNumber = 1;
        /**
         * Sent as 20 when zero or negative, as the check in getData shows.
         */
        int pageSize = 20;

        IMtopInfoProvider mtopInfoProvider;

        AHDXCFrameLayout innerAhdxcFrameLayout;

        @Override
        public void getData(final String status, IMtopCallback callback) {
            AHDxLog.e(TAG, "DefaultDataProvider get data");
            // Each early return skips the callback entirely, so the caller gets neither onSuccess
            // nor onError and any loading or load-more state it set stays as it was.
            if (callback == null) {
                AHDxLog.e(TAG, "DefaultDataProvider callback is null, do not send mtop request");
                return;
            }
            if (mtopInfoProvider == null) {
                AHDxLog.e(TAG, "DefaultDataProvider mtopInfoProvider is null, do not send mtop request");
                return;
            }
            // An empty scene name also blocks the request, which is what happens with
            // AbsMtopInfoProvider's default empty getSenceName.
            if (TextUtils.isEmpty(mtopInfoProvider.getSenceName()) ||
                    TextUtils.isEmpty(mtopInfoProvider.getMtopApi())) {
                AHDxLog.e(TAG, "DefaultDataProvider sceneName or mtopApi is emtpy, do not send mtop request");
                return;
            }
            // Example: after init pageNumber is 1, so a load-more asks for page 2 and sets
            // pageNumber to 2 on success. If the next request for page 3 fails, pageNumber stays 2
            // and a retry asks for page 3 again.
            final int requestPageNo;
            if (Constants.DataProviderStatus.STATUS_INIT.equals(status) ||
                Constants.DataProviderStatus.STATUS_REFRESH.equals(status) ||
                Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) {
                requestPageNo = 1;
                pageNumber = 1;
            } else {
                requestPageNo = pageNumber + 1;
            }
            // needEcode is taken from getNeedLogin, and the API name and version also come from
            // the info provider on every call, so a provider may change them between requests.
            IMtop.RequestData requestData = new IMtop.RequestData();
            requestData.api = mtopInfoProvider.getMtopApi();
            requestData.needEcode = mtopInfoProvider.getNeedLogin();
            requestData.version = mtopInfoProvider.getMtopVersion();

            // The page number is sent twice at the top level (pageNo and page) and again inside
            // extensions, alongside the app, OS and scene identifiers.
            HashMap<String, String> inDatas = new HashMap<>();
            inDatas.put("appKey", AhDxManagerInternal.getInstance().getAppKey());
            inDatas.put("appVersion", PackageUtil.getVersionName());
            inDatas.put("osVersion", Build.VERSION.getRELEASE());
            inDatas.put("sceneType", mtopInfoProvider.getSenceName());
            inDatas.put("pageNo", String.valueOf(requestPageNo));
            inDatas.put("page", String.valueOf(requestPageNo));

            // The merge order sets precedence: the page fields go in first, the info provider's
            // extensions can overwrite them, and the silent-refresh parameters overwrite both. The
            // result is sent as a single JSON string.
            JSONObject extensionData = new JSONObject();
            extensionData.put("pageNo", String.valueOf(requestPageNo));
            extensionData.put("page", String.valueOf(requestPageNo));
            extensionData.put("pageSize", String.valueOf(pageSize > 0 ? pageSize : 20));
            if (mtopInfoProvider.getExtensions(status) != null) {
                JSONObject extInfo = mtopInfoProvider.getExtensions(status);
                if (extInfo != null) {
                    extensionData.putAll(extInfo);
                }
            }
            // The nested class is static, so it reaches the outer layout's private map through the
            // back-reference set in the constructor.
            if (innerAhdxcFrameLayout != null && innerAhdxcFrameLayout.mSlientRefreshRequestExt != null &&
                innerAhdxcFrameLayout.mSlientRefreshRequestExt.size() > 0) {
                extensionData.putAll(innerAhdxcFrameLayout.mSlientRefreshRequestExt);
            }
            inDatas.put("extensions", extensionData.toJSONString());
            requestData.inDatas = inDatas;

            // pageNumber is committed only here, on success, so a failed load-more never skips a
            // page.
            DXMtopUtil.startRequest(requestData, new IMtopCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (Constants.DataProviderStatus.STATUS_LOADMORE.equals(status)) {
                        pageNumber = requestPageNo;
                    }
                    callback.onSuccess(jsonObject);
                }

                @Override
                public void onError(String errorMsg) {
                    callback.onError(errorMsg);
                }
            });
        }

        public void setMtopInfoProvider(IMtopInfoProvider mtopInfoProvider) {
            this.mtopInfoProvider = mtopInfoProvider;
        }

        public void setPgaeSize(int size) {
            this.pageSize = size;
        }

        public void setAHDXCFrameLayout(AHDXCFrameLayout ahdxcFrameLayout) {
            this.innerAhdxcFrameLayout = ahdxcFrameLayout;
        }
    }

    /**
     * mScrollListener is assigned in the constructor, so the null check only guards against later
     * changes. The listener is forwarded to ScrollListener, which calls it in reverse order of
     * addition.
     */
    public void addOnScrollListener(AHDXCOnScrollListener scrollListener) {
        if (mScrollListener == null) {
            return;
        }
        mScrollListener.addOnScrollListener(scrollListener);
    }

    public void removeOnScrollListener(AHDXCOnScrollListener scrollListener) {
        if (mScrollListener == null) {
            return;
        }
        mScrollListener.removeOnScrollListener(scrollListener);
    }

    /**
     * Registered on mSafeRenderCallback, which initView hands to the engine; callbacks added
     * before or after initView therefore both take effect.
     */
    public void addRenderCallback(DXCardRenderCallback renderCallback) {
        if (renderCallback == null) {
            return;
        }
        mSafeRenderCallback.addRenderCallback(renderCallback);
    }

    public void removeRenderCallback(DXCardRenderCallback renderCallback) {
        if (renderCallback == null) {
            return;
        }
        mSafeRenderCallback.removeRenderCallback(renderCallback);
    }

    /**
     * A single legacy slot: each call replaces the previous listener. It is notified before the
     * listeners added with addDXCEventListener.
     */
    @Deprecated
    public void setDxcEventListener(DXCEventListener listener) {
        if (listener == null) {
            return;
        }
        dxcEventListener.listener = listener;
    }

    /**
     * Backed by an ArrayList, so adding the same listener twice makes it run twice per event, and
     * each remove drops one occurrence.
     */
    public void addDXCEventListener(DXCEventListener listener) {
        if (listener == null) {
            return;
        }
        dxcEventListener.addDXCEventListener(listener);
    }
    public void removeDXCEventListener(DXCEventListener listener) {
        if (listener == null) {
            return;
        }
        dxcEventListener.removeDXCEventListener(listener);
    }

    /**
     * Consulted only in onCacheSuccess, when the persisted cache is missing or invalid. A null
     * argument keeps the current provider.
     */
    public void setSceneCacheProvider(ISceneCacheProvider sceneCacheProvider) {
        if (sceneCacheProvider == null) {
            return;
        }
        mSceneCacheProvider = sceneCacheProvider;
    }

    /**
     * Read by createLoadingController during initView and later by showErrorView and
     * showEmptyView, so it must be set before initView to shape the controller itself.
     */
    public void setLoadingConfig(AHDXLoadingConfig loadingConfig) {
        if (loadingConfig == null) {
            return;
        }
        this.loadingConfig = loadingConfig;
    }

    /**
     * @param provider provider
     */
    public void setMtopInfoProvider(AbsMtopInfoProvider provider) {
        // Casts to the interface type so the call resolves to the IMtopInfoProvider overload
        // rather than back to this method.
        setMtopInfoProvider((IMtopInfoProvider) provider);
    }

    public void setMtopInfoProvider(IMtopInfoProvider mtopInfoProvider) {
        if (mtopInfoProvider == null) {
            return;
        }
        this.mtopInfoProvider = mtopInfoProvider;
        // Only the provider currently installed is updated. If setDataProvider later installs a
        // fresh DefaultMtopDataProvider, that provider has no info provider and will not send
        // requests.
        if (dataProvider instanceof DefaultMtopDataProvider) {
            ((DefaultMtopDataProvider) dataProvider).setMtopInfoProvider(mtopInfoProvider);
        }
    }

    /**
     * 用于监听刷新/加载更多的结果
     *
     * @param dataRequestListener dataRequestListener
     */
    @Deprecated
    public void setRequestListener(IDataRequestListener dataRequestListener) {
        if (dataRequestListener == null) {
            return;
        }
        requestListener.listener = dataRequestListener;
    }

    /**
     * 替换刷新/加载更多数据来源
     *
     * @param dataProvider dataProvider
     */
    public void setDataProvider(IDataProvider dataProvider) {
        // No null check: a null provider makes the next requestData throw. Custom providers also
        // miss the page size update in initEngineData.
        this.dataProvider = dataProvider;
    }

    /**
     * 添加内嵌标题的变化监听
     *
     * @param observer observer
     */
    public void addFloatingTitleBarHeightChangeObserver(AHDXCbodyLayout.PropertyChangeObserver<Integer> observer) {
        if (mContainerBodyContentRoot == null) {
            return;
        }
        mContainerBodyContentRoot.addFloatingHeightChangeObserver(observer);
    }

    public void addDataListContext(List<AHDXCDataItem> dataItems) {
        // Before initView the engine is null and the items are silently dropped, as are the calls
        // in the listener methods below.
        if (ahdxContainerEngine != null) {
            ahdxContainerEngine.addDataListContext(dataItems);
        }
    }

    public void addTemplateDownloadListener(IDXNotificationListener dxTemplateDownloadListener) {
        if (ahdxContainerEngine != null) {
            ahdxContainerEngine.addTemplateDownloadListener(dxTemplateDownloadListener);
        }
    }

    public void removeTemplateDownloadListener(IDXNotificationListener dxTemplateDownloadListener) {
        if (ahdxContainerEngine != null) {
            ahdxContainerEngine.removeTemplateDownloadListener(dxTemplateDownloadListener);
        }
    }

    /**
     * @param observer 下拉刷新的多用途监听
     */
    public void addRefreshMultiPurposeListener(SimpleMultiPurposeListener observer) {
        if (onMultiPurposeListener == null) {
            return;
        }
        onMultiPurposeListener.addMultiPurposeListener(observer);
    }

    public void removeRefreshMultiPurposeListener(SimpleMultiPurposeListener observer) {
        if (onMultiPurposeListener == null) {
            return;
        }
        onMultiPurposeListener.removeMultiPurposeListener(observer);
    }

    /**
     * Takes effect only once ensurePTRRecyclerView has created the refresh layout, that is, after
     * a configuration that enables pull-to-refresh.
     */
    public void setRefreshHeader(RefreshHeader refreshHeader) {
        if (refreshLayout != null && refreshHeader != null) {
            refreshLayout.setRefreshHeader(refreshHeader);
        }
    }

    public void setNestedLastItemProvider(IViewProvider nestLastItemViewProvider) {
        // Unlike its neighbours this dereferences the engine without a check, so it needs initView
        // first.
        ahdxContainerEngine.setNestedLastItemProvider(nestLastItemViewProvider);
    }

    public void setRecyclerMaxHeight(int maxHeight) {
        // Applies only when the engine's content view is an AHLoadMoreRecyclerView. Before the
        // first render recyclerView is null and the call does nothing.
        if (recyclerView instanceof AHLoadMoreRecyclerView) {
            ((AHLoadMoreRecyclerView) recyclerView).setMaxHeight(maxHeight);
        }
    }

    public void cleanCache() {
        // Removes both the persisted response stored under this scene's cache key and the engine's
        // current data.
        AHDXContainerCacheUtil.cleanCache(getCacheKey());
        ahdxContainerEngine.cleanData();
    }

    public void setSwitcher(AbsSwitcher mSwitcher) {
        this.mSwitcher = mSwitcher;
    }

    public Map<String, String> getCommonNoviceGuideUtMap() {
        return mCommonNoviceGuideUtMap;
    }

    public void setCommonNoviceGuideUtMap(Map<String, String> commonNoviceGuideUtMap) {
        this.mCommonNoviceGuideUtMap = commonNoviceGuideUtMap;
    }

    /**
     * @param height {@link android.widget.RelativeLayout.LayoutParams#MATCH_PARENT}或者{@link android.widget.RelativeLayout.LayoutParams#WRAP_CONTENT}
     */
    public void setContainerBodyHeightParam(@IntRange(from = -2, to = -1) int height) {
        if (height < -2 || height > -1) {
            return;
        }
        if (mContainerBodyGroup != null) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mContainerBodyGroup.getLayoutParams();
            lps.height = height;
        }
    }

    public void setDataBizContextProvider(AHDXContainerEngine.IDataBizContextProvider dataBizContextProvider) {
        if (ahdxContainerEngine != null) {
            ahdxContainerEngine.setDataBizContextProvider(dataBizContextProvider);
        }
    }

    public void setDxSlientRefreshContainerNotificationListener(IAHDXNotificationListener dxSlientRefreshContainerNotificationListener) {
        // Null is ignored so the default handler, which starts a silent refresh, stays in place.
        if (dxSlientRefreshContainerNotificationListener != null) {
            this.dxSlientRefreshContainerNotificationListener = dxSlientRefreshContainerNotificationListener;
        }
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        if (ahdxContainerEngine != null) {
            ahdxContainerEngine.setCanScrollVertically(canScrollVertically);
        }
    }

    @Nullable
    public AHDXCDataItem getSingleDataById(String dataId) {
        if (ahdxContainerEngine == null) {
            return null;
        }
        return ahdxContainerEngine.getSingleDataById(dataId);
    }

    public List<AHDXCDataItem> getDataList() {
        return ahdxContainerEngine.getData();
    }

    public IDataProvider getDataProvider() {
        return dataProvider;
    }

    public String getContainerID() {
        return ahdxContainerEngine.getContainerID();
    }

    /**
     * @return {@link #getRealRecyclerView()}
     * @deprecated {@link #getRealRecyclerView()}
     */
    @Nullable
    @Deprecated
    public View getRecyclerView() {
        return recyclerView;
    }

    public RecyclerView getRealRecyclerView(){
        return recyclerView;
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return refreshLayout;
    }

    public String getSceneType() {
        // Caches the info provider's scene name on first use. Once non-empty it is never re-read,
        // even if the provider changes.
        if (!TextUtils.isEmpty(mSceneType)) {
            return mSceneType;
        }
        if (mtopInfoProvider != null) {
            mSceneType = mtopInfoProvider.getSenceName();
        }
        return mSceneType;
    }

    /**
     * 引擎中是否已有数据
     */
    public boolean hasData() {
        // Reads the engine without a null check, so this and initData() need initView to have run.
        return ahdxContainerEngine.getData() != null && ahdxContainerEngine.getData().size() > 0;
    }

    public void initView() {
        initView(getSceneType());
    }

    /**
     * @deprecated 请使用{@link #initView()}
     * @param scenType 场景类型，不可与其他场景重复
     */
    @Deprecated
    public void initView(String scenType) {
        mSceneType = scenType;
        ahdxContainerEngine = new AHDXContainerEngine(getContext(), scenType);
        ahdxContainerEngine.addTemplateDownloadListener(mTemplateDownladListener);
        ahdxContainerEngine.setRenderCallback(mSafeRenderCallback);
        onRefreshListener = new MyOnRefreshListener();
        onLoadMoreListener = new MyOnLoadMoreListener();
        if (loadingConfig == null) {
            loadingConfig = new AHDXLoadingConfig();
        }
        createLoadingController();
    }

    public void initData() {
        // Shows the loading view only when the engine is still empty, which keeps existing content
        // on screen when this is called again, for example from the error retry button.
        initData(!hasData());
    }

    /**
     * 如果没有数据 默认显示loading页
     * @param showSmartLoading 是否显示SmartLoading
     */
    public void initData(boolean showSmartLoading) {
        initData(showSmartLoading, true);
    }

    /**
     * 如果没有数据 默认显示loading页
     * @param showSmartLoading 是否显示SmartLoading
     * @param readCache 是否读取缓存
     */
    public void initData(boolean showSmartLoading, boolean readCache) {
        if (showSmartLoading) {
            logD("initData, show loading");
            mLoadingController.showLoading();
        }
        if (readCache) {
            loadCache();
        }
        requestData(Constants.DataProviderStatus.STATUS_INIT);
    }

    public void notifyDataSetChanged() {
        ahdxContainerEngine.notifyDataSetChanged();
    }

    /**
     *
     * @param info 模块信息
     * @return true更新成功，false更新失败
     */
    public boolean updateItemDataByModuleInfo(JSONObject info) {
        return ahdxContainerEngine.updateItemDataByModuleInfo(info);
    }

    /**
     * 根据dataId刷新单个item
     */
    public void notifyItemChangeByDataId(String dataId) {
        ahdxContainerEngine.notifyItemChangeByDataId(dataId);
    }

    /**
     * 刷新当前屏幕显示的item
     */
    public void notifyVisibleItemChanged() {
        ahdxContainerEngine.notifyVisibleItemChange();
    }

    /**
     * 静默刷新容器数据
     */
    public void slientRefreshData() {
        requestData(Constants.DataProviderStatus.STATUS_SLIENT_REFRESH);
    }

    /**
     * 设置页面图片背景，与ImageSwitcher绑定
     *
     * @param drawable 背景
     */
    public void setBgImageDrawable(Drawable drawable) {
        if (mBgImageSwitcher == null) {
            return;
        }
        if (drawable == null) {
            return;
        }
        // Exceptions from the switcher are printed and swallowed, so a bad drawable leaves the
        // previous background in place.
        try {
            mBgImageSwitcher.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url 背景
     */
    public void setBgImageUrl(String url) {
        if (mBgImageSwitcher == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The URL is stored as the switcher's tag before loading, so a repeated call with the same
        // URL is skipped even while the first load is still pending.
        Object value = mBgImageSwitcher.getTag();
        if (value instanceof String && url.equals((String)value)) {
            return;
        }
        mBgImageSwitcher.setTag(url);
        // The success listener returns false after switching the image; only successful loads
        // change the background.
        Phenix.instance().load(url).succListener(new IPhenixListener<SuccPhenixEvent>() {
            @Override
            public boolean onHappen(SuccPhenixEvent succPhenixEvent) {
                if (succPhenixEvent == null) {
                    return false;
                }
                BitmapDrawable imgDrawable = succPhenixEvent.getDrawable();
                if (imgDrawable != null) {
                    setBgImageDrawable(imgDrawable);
                }
                return false;
            }
        }).fetch();
    }

    /**
     * recyclerview滚动到指定位置，位置为0时滚动到顶部
     */
    public void scrollToPosition(int position) {
        if (recyclerView == null) {
            return;
        }
        // Position 0 goes through scrollToTop so the scroll listener's accumulated offset and its
        // effects are also reset.
        if (position == 0) {
            scrollToTop();
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * recyclerview滚动到顶部
     */
    public void scrollToTop() {
        if (recyclerView == null) {
            return;
        }
        // Resets the listener after the jump, because scrollToPosition may not report the full
        // distance through onScrolled.
        recyclerView.scrollToPosition(0);
        if (mScrollListener != null) {
            mScrollListener.reset();
        }
    }

    /**
     * Releases the engine, scroll and guide callbacks, render callbacks and body views.
     * Notification and custom-event registrations are removed separately in
     * onViewLifecycleDestroy, which calls this.
     */
    public void onDestroy() {
        try {
            if (ahdxContainerEngine != null) {
                ahdxContainerEngine.removeTemplateDownloadListener(mTemplateDownladListener);
                ahdxContainerEngine.onDestroy();
            }
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(mScrollListener);
                recyclerView.removeCallbacks(mNoviceGuideRunner);
            }
            if (mSafeRenderCallback != null) {
                mSafeRenderCallback.clearRenderCallback();
            }
            if (mContainerBodyContentRoot != null) {
                mContainerBodyContentRoot.destroy();
            }
        } catch (Exception e) {
            AHDxLog.e(TAG, "onDestroy error:" + e.toString());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Load-more is marked complete so it can be triggered again. The error view appears only for a
     * first-page request when the engine has no data, so a failed refresh keeps the content
     * already shown.
     */
    private void onRequestError(String status) {
        mLoadingController.showTarget();
        ahdxContainerEngine.updateLoadMoreState(Constants.LoadMoreStatus.STATUS_COMPLETE);
        if (Constants.DataProviderStatus.STATUS_REFRESH.equals(status)) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
        if ((Constants.DataProviderStatus.STATUS_REFRESH.equals(status) ||
                Constants.DataProviderStatus.STATUS_INIT.equals(status) ||
                Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) && (ahdxContainerEngine.getData() == null || ahdxContainerEngine.getData().size() <= 0)) {
            dxcEventListener.ahDXCBeginLayout(status);
            showErrorView();
            dxcEventListener.ahDXCEndLayout(status, Constants.LayoutResultCode.RESULT_FAILED_NET_WORK_ERROR);
        }
    }

    private void onRequestSuccess(String status, JSONObject data) {
        // Runs before anything else so listeners and parsing see a cleared memory cache for
        // first-page statuses.
        tryClearMemCache(status);
        // Exceptions from host listeners are caught here so a faulty listener cannot stop the
        // response from being rendered.
        try {
            requestListener.onRequestSuccess(status, data);
            dxcEventListener.onRequestSuccess(status, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ahdxContainerEngine.updateLoadMoreState(Constants.LoadMoreStatus.STATUS_COMPLETE);
        if (Constants.DataProviderStatus.STATUS_REFRESH.equals(status)) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }
        dxcEventListener.beginParseDinamicProtocol(status, data);
        AHDXContainerModule parserData = AHDXCDataChangeParser.parser(data);
        if (Constants.DataProviderStatus.STATUS_INIT.equals(status) ||
                Constants.DataProviderStatus.STATUS_REFRESH.equals(status) ||
                Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) {
            mLoadingController.showTarget();
            // Stores the response time as elapsedRealtime under this scene's memory cache, which
            // tryClearMemCache removes again on the next first-page response.
            AHDXMemoryCache.update(mSceneType, "currentServerTime", SystemClock.elapsedRealtime());
            dxcEventListener.ahDXCBeginLayout(status);
            // Wrapper views are rebuilt before the empty check, so headers, operation bar and
            // floating windows reflect the response even when the list itself is empty.
            configEngineWrapperView(parserData);
            // A missing module or list is replaced with empty ones. If the switcher refuses to
            // clear, the method returns early: the old list stays, no cache is written and
            // curContainerModule is not updated.
            if (parserData == null || parserData.dataList == null) {
                AHDxLog.w(TAG, "onRequestSuccess no data");
                if (parserData == null) {
                    parserData = new AHDXContainerModule();
                }
                if (parserData.dataList == null) {
                    parserData.dataList = new ArrayList<>();
                }
                if (!mSwitcher.clearWhenRefreshNoData()) {
                    return;
                }
            }
            // The raw response JSON, not the parsed module, is written. When the server turns
            // caching off, any previous copy under this key is deleted.
            if (isUseCache(parserData)) {
                dxcEventListener.willWriteCache(data);
                AHDXContainerCacheUtil.asyncWriteCache(getCacheKey(), data);
            } else {
                AHDXContainerCacheUtil.cleanCache(getCacheKey());
            }
            initEngineData(parserData, status);
            showNoviceGuide(parserData);

            if (parserData.dataList == null || parserData.dataList.isEmpty()) {
                AHDxLog.w(TAG, "onRequestSuccess no data, show Empty View");
                showEmptyView();

                dxcEventListener.onRefreshNoData(status);
            }

            dxcEventListener.ahDXCEndLayout(status, Constants.LayoutResultCode.RESULT_SUCCESS);
            // A first page of 10 or fewer items asks the engine to load more right away. For
            // example, a 6-item page triggers a load-more that the default provider sends as page
            // 2.
            if (parserData.dataList.size() >= 0 && parserData.dataList.size() <= 10) {
                ahdxContainerEngine.doLoadMore();
            }
        } else if (Constants.DataProviderStatus.STATUS_LOADMORE.equals(status)) {
            // A load-more with no items marks the engine as having no more data, so it stops
            // requesting further pages.
            if (parserData == null) {
                ahdxContainerEngine.updateLoadMoreState(Constants.LoadMoreStatus.STATUS_NO_MORE);
                return;
            }
            List<AHDXCDataItem> loadMoreData = parserData.dataList;
            if (loadMoreData == null || loadMoreData.size() <= 0) {
                ahdxContainerEngine.updateLoadMoreState(Constants.LoadMoreStatus.STATUS_NO_MORE);
                return;
            }
            ahdxContainerEngine.append(parserData);
        }
        // Kept for the template-download listener, which re-runs the novice guide with it. After a
        // load-more it holds the module of the appended page.
        curContainerModule = parserData;
    }

    private void onCacheSuccess(JSONObject data) {
        //如果刷新接口已经返回数据，则不使用缓存
        if (hasData()) {
            return;
        }
        dxcEventListener.loadCacheSuccess(data);
        // When the persisted cache is missing or invalid, falls back to the host's scene cache
        // string. A parse failure is printed and the original data is left in place.
        if (!AHDXCDataChangeParser.isValidContainerData(data)) {
            logD("onCacheSuccess, read local Cache");
            String localCache = mSceneCacheProvider.getLocalCache(mSceneType);
            if (!TextUtils.isEmpty(localCache)) {
                try {
                    data = JSON.parseObject(localCache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (AHDXCDataChangeParser.isValidContainerData(data)) {
            dxcEventListener.beginParseDinamicProtocol(Constants.DataProviderStatus.STATUS_CACHE, data);
            logD("onCacheSuccess, initEngineData");
            AHDXContainerModule parserData = AHDXCDataChangeParser.parser(data);
            // The raw JSON and the parsed module are validated separately; only a valid module is
            // laid out and replaces the loading view.
            if (AHDXCDataChangeParser.isValidContainerData(parserData)) {
                dxcEventListener.ahDXCBeginLayout(Constants.DataProviderStatus.STATUS_CACHE);
                configEngineWrapperView(parserData);
                mLoadingController.showTarget();
                initEngineData(parserData, Constants.DataProviderStatus.STATUS_CACHE);
                dxcEventListener.ahDXCEndLayout(Constants.DataProviderStatus.STATUS_CACHE, Constants.LayoutResultCode.RESULT_SUCCESS);
            }
            curContainerModule = parserData;
        }
    }

    /**
     * 开放refresh/loadmore的回调以及自定义处理监听
     */
    @Deprecated
    public static abstract class IDataRequestListener {

        public void onRequestError(String status, String errorMsg) {

        }

        public void onRequestSuccess(String status, JSONObject data) {

        }
    }

    /**
     * The private constructor leaves this class as the only creator; it forwards to the single
     * deprecated listener and swallows its exceptions.
     */
    public static class DefaultDataRequestListener extends IDataRequestListener {

        public IDataRequestListener listener;

        private DefaultDataRequestListener() {
        }

        @Override
        public void onRequestError(String status, String errorMsg) {
            if (listener == null) {
                return;
            }
            try {
                listener.onRequestError(status, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestSuccess(String status, JSONObject data) {
            if (listener == null) {
                return;
            }
            try {
                listener.onRequestSuccess(status, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fans each event out to the legacy listener, then to the added listeners from last to first.
     * A single try surrounds each dispatch, so an exception in one listener skips the rest for
     * that event. Iterating backwards by index lets a listener remove itself without skipping the
     * others.
     */
    public static class DefaultDXCEventListener extends DXCEventListener {

        DXCEventListener listener;
        List<DXCEventListener> mdxcEventListeners = new ArrayList<>();

        private DefaultDXCEventListener() {
        }

        public void addDXCEventListener(DXCEventListener dxcEventListener) {
            if (dxcEventListener == null) {
                return;
            }
            mdxcEventListeners.add(dxcEventListener);
        }

        public void removeDXCEventListener(DXCEventListener dxcEventListener) {
            if (dxcEventListener == null) {
                return;
            }
            mdxcEventListeners.remove(dxcEventListener);
        }

        @Override
        public void beforeInitEngine(AHDXContainerModule parserData) {
            try {
                if (listener != null) {
                    listener.beforeInitEngine(parserData);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).beforeInitEngine(parserData);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, beforeInitEngine: " + e.toString());
            }
        }

        @Override
        public void ahDXCBeginLayout(String status) {
            try {
                if (listener != null) {
                    listener.ahDXCBeginLayout(status);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).ahDXCBeginLayout(status);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, ahDXCBeginLayout error: " + e.toString());
            }
        }

        @Override
        public void ahDXCEndLayout(String requestStatus, int layoutStatus) {
            try {
                if (listener != null) {
                    listener.ahDXCEndLayout(requestStatus, layoutStatus);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).ahDXCEndLayout(requestStatus, layoutStatus);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, ahDXCEndLayout error: " + e.toString());
            }
        }

        @Override
        public void onRequestError(String status, String errorMsg) {
            try {
                if (listener != null) {
                    listener.onRequestError(status, errorMsg);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).onRequestError(status, errorMsg);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, onRequestError error: " + e.toString());
            }
        }

        @Override
        public void onRequestSuccess(String status, JSONObject data) {
            try {
                if (listener != null) {
                    listener.onRequestSuccess(status, data);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).onRequestSuccess(status, data);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, onRequestSuccess error: " + e.toString());
            }
        }

        @Override
        public void loadCacheSuccess(JSONObject data) {
            try {
                if (listener != null) {
                    listener.loadCacheSuccess(data);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).loadCacheSuccess(data);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, loadCacheSuccess: " + e.toString());
            }
        }

        @Override
        public void willWriteCache(JSONObject data) {
            try {
                if (listener != null) {
                    listener.willWriteCache(data);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).willWriteCache(data);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, willWriteCache: " + e.toString());
            }
        }

        @Override
        public void beginParseDinamicProtocol(String status, JSONObject data) {
            try {
                if (listener != null) {
                    listener.beginParseDinamicProtocol(status, data);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).beginParseDinamicProtocol(status, data);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, beginParseDinamicProtocol error: " + e.toString());
            }
        }

        @Override
        public void onRefresh() {
            try {
                if (listener != null) {
                    listener.onRefresh();
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).onRefresh();
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, onRefresh error: " + e.toString());
            }
        }

        @Override
        @Deprecated
        public void onRefreshNoData(String from) {
            try {
                if (listener != null) {
                    listener.onRefreshNoData(from);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).onRefreshNoData(from);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, onRefreshNoData: " + e.toString());
            }
        }

        @Override
        public void afterInitEngine(AHDXContainerModule containerModule) {
            try {
                if (listener != null) {
                    listener.afterInitEngine(containerModule);
                }
                for (int i = mdxcEventListeners.size(); --i >= 0; ) {
                    mdxcEventListeners.get(i).afterInitEngine(containerModule);
                }
            } catch (Exception e) {
                AHDxLog.e(TAG, "DefaultDXCEventListener, afterInitEngine: " + e.toString());
            }
        }
    }

    /**
     * 该方法调用时机：
     * 页面初始化，刷新时，加载更多请求数据前执行
     */
    public static abstract class AbsMtopInfoProvider implements IMtopInfoProvider {
        @Override
        public String getSenceName() {
            return "";
        }

        @Override
        public boolean getNeedLogin() {
            return false;
        }

        @Override
        public String getMtopApi() {
            return API_DEFAULT_DINAMIC_SCENCE;
        }

        @Override
        public String getMtopVersion() {
            return "1.1";
        }

        /**
         * 获取mtop参数模型
         *
         * @return json obj
         */
        @Override
        public JSONObject getExtensions(String status) {
            return null;
        }
    }

    /**
     * Returns a JSON string for the scene, used only when the persisted cache is unusable; null or
     * empty means no fallback.
     */
    public interface ISceneCacheProvider {
        String getLocalCache(String sceneType);
    }

    public class MyOnRefreshListener implements OnRefreshListener {
        private MyOnRefreshListener() {
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Unless a silent-refresh notification set the clear mode to never, a user refresh
            // drops the parameters gathered from earlier notifications before requesting page one.
            if (!SLIENT_REFRESH_CLEAR_MODE_NEVER.equals(mSlientRefreshRequestExtClearMode)) {
                if (mSlientRefreshRequestExt != null) {
                    mSlientRefreshRequestExt.clear();
                }
            }
            dxcEventListener.onRefresh();
            requestData(Constants.DataProviderStatus.STATUS_REFRESH);
        }
    }

    public class MyOnLoadMoreListener implements AHDXContainerEngine.OnLoadMoreListener {
        private MyOnLoadMoreListener() {
        }

        @Override
        public void onLoadMore() {
            // Triggered by the engine when the list nears its end; the request goes through the
            // same provider and success path as a refresh.
            logE("MyOnLoadMoreListener onLoadMore");
            requestData(Constants.DataProviderStatus.STATUS_LOADMORE);
        }
    }

    /**
     * Moves the background image with the pull-to-refresh header offset so the header and
     * background move together. It then forwards the event to host listeners, newest first.
     */
    public class MyOnMultiPurposeListener extends SimpleMultiPurposeListener {

        List<SimpleMultiPurposeListener> mMultiPurposeListenerList;

        private MyOnMultiPurposeListener() {
            mMultiPurposeListenerList = new ArrayList<>();
        }

        public void addMultiPurposeListener(SimpleMultiPurposeListener listener) {
            if (listener == null) {
                return;
            }
            mMultiPurposeListenerList.add(listener);
        }

        public void removeMultiPurposeListener(SimpleMultiPurposeListener listener) {
            if (listener == null) {
                return;
            }
            mMultiPurposeListenerList.remove(listener);
        }

        @Override
        public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
            super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight);
            setBgImageSwitcherTranslationY(offset);
            for (int i = mMultiPurposeListenerList.size() - 1; i >= 0; i--) {
                SimpleMultiPurposeListener listener = mMultiPurposeListenerList.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight);
            }
        }
    }

    /**
     * The retry button calls initData(), which shows loading only when there is no data. If
     * creating the controller throws, an EmptyLoadingController is used instead, so later show
     * calls never hit null.
     */
    private void createLoadingController() {
        try {
            mLoadingController = LoadingController.create(mContainerBodyGroup, loadingConfig)
                    .setOnErrorRetryClickListener(new LoadingInterface.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            mLoadingController = new EmptyLoadingController();
        }
    }

    private void showErrorView() {
        // Precedence: the configured error view, then the custom empty view, then the controller's
        // built-in error view.
        if (loadingConfig.getErrorView() != null) {
            mLoadingController.showError(loadingConfig.getErrorView());
        } else if (loadingConfig.getCustomEmptyView() != null) {
            mLoadingController.showEmpty(loadingConfig.getCustomEmptyView());
        } else {
            mLoadingController.showError();
        }
    }

    public void showEmptyView() {
        // Same precedence as showErrorView but starting from the configured empty view.
        if (loadingConfig.getEmptyView() != null) {
            mLoadingController.showEmpty(loadingConfig.getEmptyView());
        } else if (loadingConfig.getCustomEmptyView() != null) {
            mLoadingController.showEmpty(loadingConfig.getCustomEmptyView());
        } else {
            mLoadingController.showEmpty();
        }
    }

    public void showErrorView(View errorView) {
        if (errorView == null) {
            return;
        }
        mLoadingController.showError(errorView);
    }

    public void showEmptyView(View customEmptyView) {
        // Unlike showErrorView(View), a null view is passed straight to the controller.
        mLoadingController.showEmpty(customEmptyView);
    }

    /**
     * recyclerview容器：FrameLayout
     */
    private void removeAllContainerBodyView() {
        mContainerBodyGroup.removeAllViews();
    }

    /**
     * 增加容器body视图
     *
     * @param containerBodyView body视图
     */
    private void addContainerBodyView(View containerBodyView) {
        if (containerBodyView == null) {
            return;
        }
        if (containerBodyView.getParent() != null && containerBodyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) containerBodyView.getParent()).removeView(containerBodyView);
        }
        //配置子视图大小，FrameLayout
        LayoutParams bodyContainerLps = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        mContainerBodyGroup.addView(containerBodyView, 0, bodyContainerLps);
    }

    /**
     * 添加普通的下拉刷新容器
     * 考虑普通刷新与Phase1刷新切换所带来的问题
     */
    public void ensurePTRRecyclerView() {
        if (isPTRRecyclerViewAddedPhase1()) {
            return;
        }

        removeAllContainerBodyView();
        if (refreshLayout == null) {
            refreshLayout = new SmartRefreshLayout(getContext());
            refreshLayout.setEnableOverScrollBounce(false);
            AHSmartRefreshUtil.setCustomConfig(refreshLayout);
            // Halves the drag distance relative to the finger movement; bounce on over-scroll is
            // turned off.
            refreshLayout.setDragRate(0.5f);
        }

        // The body root may still sit directly in the body group from a configuration without
        // pull-to-refresh, so it is detached before being moved into the refresh layout.
        if (refreshLayout.getChildAt(0) != mContainerBodyContentRoot) {
            refreshLayout.removeAllViews();
            if (mContainerBodyContentRoot.getParent() != null
                    && mContainerBodyContentRoot.getParent() instanceof ViewGroup) {
                ((ViewGroup) mContainerBodyContentRoot.getParent()).removeView(mContainerBodyContentRoot);
            }
            SmartRefreshLayout.LayoutParams lps = new SmartRefreshLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            refreshLayout.addView(mContainerBodyContentRoot, lps);
        }

        //recycler view是否再add
        RecyclerView recyclerView = mContainerBodyContentRoot.getRecyclerView();
        // The engine returns a new RecyclerView after initView, so the body root is given the
        // current one whenever they differ.
        if (recyclerView != this.recyclerView) {
            mContainerBodyContentRoot.addRecyclerView(this.recyclerView);
        }

        //添加phase1 容器
        refreshLayout.setOnRefreshListener(onRefreshListener);
        refreshLayout.setOnMultiPurposeListener(onMultiPurposeListener);
        addContainerBodyView(refreshLayout);
    }

    /**
     * True only when the body group's first child is the refresh layout, its first child is the
     * body root, and that root holds the current RecyclerView.
     */
    private boolean isPTRRecyclerViewAddedPhase1() {
        if (!(mContainerBodyGroup.getChildAt(0) instanceof SmartRefreshLayout)) {
            return false;
        }
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) mContainerBodyGroup.getChildAt(0);
        if (!(smartRefreshLayout.getChildAt(0) instanceof AHDXCbodyLayout)) {
            return false;
        }
        AHDXCbodyLayout phase1Layout = (AHDXCbodyLayout) smartRefreshLayout.getChildAt(0);
        return phase1Layout.getRecyclerView() == this.recyclerView;
    }

    /**
     * Without pull-to-refresh the body root goes directly into the body group. Switching from a
     * pull-to-refresh configuration empties the group, which also removes the refresh layout.
     */
    public void ensureRecyclerView() {
        //phase1不增加refresh容器情况
        if (!isRecyclerViewAddedPhase1()) {
            removeAllContainerBodyView();

            //recycler view是否再add
            RecyclerView recyclerView = mContainerBodyContentRoot.getRecyclerView();
            if (recyclerView != this.recyclerView) {
                mContainerBodyContentRoot.addRecyclerView(this.recyclerView);
            }
            addContainerBodyView(mContainerBodyContentRoot);
        }
    }

    private boolean isRecyclerViewAddedPhase1() {
        if (!(mContainerBodyGroup.getChildAt(0) instanceof AHDXCbodyLayout)) {
            return false;
        }
        AHDXCbodyLayout phase1Layout = (AHDXCbodyLayout) mContainerBodyGroup.getChildAt(0);
        return phase1Layout.getRecyclerView() == this.recyclerView;
    }

    /**
     * @param from  请求入口
     */
    public void requestData(final String from) {
        dataProvider.getData(from, new IMtopCallback() {
            @Override
            public void onError(String errorMsg) {
                logE("onError :" + errorMsg);
                onDataError(from, errorMsg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                AHDxLog.d(TAG, "requst Data success:" + data);
                onDataSuccess(from, data);
            }
        });
    }

    /**
     * 注册通知
     */
    private void registerNotifacation() {
        AHDXNotificationCenter.addListener("dxContainerCardPRefresh", notificationListener);
        AHDXNotificationCenter.addListener("kRemoveDXContainerFloatingView", floatingViewnotificationListener);
        AHDXNotificationCenter.addListener("kContainerUpToTop", containerUpToTopNotificationListener);
        AHDXNotificationCenter.addListener("kVisibleAgainRefresh", visibleAgainRefreshNotificationListener);

        AHDXNotificationCenter.addListener("kContainerSlientRefresh", containerSlientRefreshNotificationListener);

        AHDXNotificationCenterV2.addListener("kContainerShowTips", containerShowTipsNotificationListener);
        AHDXNotificationCenterV2.addListener("kContainerCloseTips", containerCloseTipsNotificationListener);
        AHDXNotificationCenterV2.addListener("kUpdateDataByModuleTypeAndModuleName", containerUpdateDataNotificationListener);
    }

    /**
     * 解除注册通知
     */
    private void unRegisterNotifacation() {
        AHDXNotificationCenter.removeListener("dxContainerCardPRefresh", notificationListener);
        AHDXNotificationCenter.removeListener("kRemoveDXContainerFloatingView", floatingViewnotificationListener);
        AHDXNotificationCenter.removeListener("kContainerUpToTop", containerUpToTopNotificationListener);
        AHDXNotificationCenter.removeListener("kVisibleAgainRefresh", visibleAgainRefreshNotificationListener);

        AHDXNotificationCenter.removeListener("kContainerSlientRefresh", containerSlientRefreshNotificationListener);

        AHDXNotificationCenterV2.removeListener("kContainerShowTips", containerShowTipsNotificationListener);
        AHDXNotificationCenterV2.removeListener("kContainerCloseTips", containerCloseTipsNotificationListener);
        AHDXNotificationCenterV2.removeListener("kUpdateDataByModuleTypeAndModuleName", containerUpdateDataNotificationListener);
    }

    /**
     * 容器内卡片刷新通知
     *
     * 如果是容器内卡片上报的dxContainerCardPRefresh通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListener notificationListener
            = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            if (userData == null) {
                return;
            }
            try {
                String dataId = userData.getString("dataId");
                String sceneType = userData.getString("sceneType");
                if (TextUtils.isEmpty(dataId) || TextUtils.isEmpty(sceneType)) {
                    return;
                }
                //只刷新当前容器的内容
                if (!sceneType.equals(mSceneType)) {
                    return;
                }
                AHDxLog.d(TAG, "dxContainerCardPRefresh, sceneType:" + sceneType);
                notifyItemChangeByDataId(dataId);
            } catch (Exception e) {
                AHDxLog.e(TAG, "dxContainerCardPRefresh error:" + e.toString());
            }
        }
    };

    /**
     * 移除浮动组件通知
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListener floatingViewnotificationListener
            = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            if (userData == null) {
                return;
            }
            String dataId = userData.getString("dataId");
            String sceneType = userData.getString("sceneType");
            if (TextUtils.isEmpty(dataId) || TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            AHDxLog.d(TAG, "floatingViewnotificationListener, sceneType:" + sceneType);
            removeFloatingView(dataId);
        }
    };

    /**
     * 滚动到顶
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListener containerUpToTopNotificationListener
            = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            if (userData == null) {
                return;
            }
            String sceneType = userData.getString("sceneType");
            if (TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            AHDxLog.d(TAG, "containerUpToTopNotificationListener, sceneType:" + sceneType);
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    };

    /**
     * 容器再次可见时是否静默刷新
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListener visibleAgainRefreshNotificationListener = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            if (userData == null) {
                return;
            }
            String sceneType = userData.getString("sceneType");
            if (TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            AHDxLog.d(TAG, "visibleAgainRefreshNotificationListener, sceneType:" + sceneType);
            visibleAgainRefreshFlag = true;
        }
    };

    /**
     * 容器静默刷新
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListener containerSlientRefreshNotificationListener
            = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject userData) {
            if (userData == null) {
                return;
            }
            String sceneType = userData.getString("sceneType");
            if (TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            mSlientRefreshRequestExtClearMode = userData.getString("extClearMode");
            for (Map.Entry<String, Object> entry : userData.entrySet()) {
                if (entry == null) {
                    continue;
                }
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                if (!(entry.getValue() instanceof String)) {
                    continue;
                }
                if ("sceneType".equals(entry.getKey())) {
                    continue;
                }
                if (mSlientRefreshRequestExt == null) {
                    mSlientRefreshRequestExt = new HashMap<>();
                }
                mSlientRefreshRequestExt.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            AHDxLog.d(TAG, "containerSlientRefreshNotificationListener, sceneType:" + sceneType);
            dxSlientRefreshContainerNotificationListener.onNotification(userData);
        }
    };

    /**
     * 容器提示消息
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListenerV2 containerShowTipsNotificationListener
            = new IAHDXNotificationListenerV2() {

        @Override
        public void onNotification(@NonNull AhEventContext eventContext, JSONObject params) {
            if (params == null) {
                return;
            }
            String sceneType = params.getString("sceneType");
            if (TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            AHDxLog.d(TAG, "containerSlientRefreshNotificationListener, sceneType:" + sceneType);
            AHTipsData tipsData = JsonUtils.safeToJavaObject(AHTipsData.class, params.getJSONObject("tipsInfo"));
            if (tipsData == null || tipsData.data == null) {
                return;
            }
            tipsData.sceneType = mSceneType;
            handleTips(eventContext.getRenderView(), tipsData);
        }
    };

    /**
     * 关闭容器提示消息
     *
     * 如果是容器内卡片上报的通知，要检查当前是否在容器中
     */
    private final IAHDXNotificationListenerV2 containerCloseTipsNotificationListener
            = new IAHDXNotificationListenerV2() {

        @Override
        public void onNotification(@NonNull AhEventContext eventContext, JSONObject params) {
            if (params == null) {
                return;
            }
            String sceneType = params.getString("sceneType");
            if (TextUtils.isEmpty(sceneType)) {
                return;
            }
            //只刷新当前容器的内容
            if (!sceneType.equals(mSceneType)) {
                return;
            }
            AHDxLog.d(TAG, "containerSlientRefreshNotificationListener, sceneType:" + sceneType);
            AHTipsData tipsData = JsonUtils.safeToJavaObject(AHTipsData.class, params.getJSONObject("tipsInfo"));
            AHTipsUtil.closeTips(getContainerTips(), tipsData);
        }
    };

    /**
     * 根据moduleType与moduleName修改数据
     *
     */
    private final IAHDXNotificationListenerV2 containerUpdateDataNotificationListener
            = new IAHDXNotificationListenerV2() {
        @Override
        public void onNotification(@Nullable AhEventContext context, JSONObject userData) {
            if (userData == null) {
                return;
            }

            String containerId = userData.getString("containerID");
            if (!TextUtils.equals(containerId, getContainerID())) {
                return;
            }

            JSONObject updateData = JsonUtils.safeGetJsonObject(userData, "updateData");
            if (updateData == null) {
                return;
            }
            updateItemDataByModuleInfo(updateData);
        }
    };

    /**
     * 模板下载完成后刷新容器外围视图
     */
    private IDXNotificationListener mTemplateDownladListener = new IDXNotificationListener() {
        @Override
        public void onNotificationListener(DXNotificationResult dxNotificationResult) {
            List<DXTemplateItem> finishedTemplateItems = dxNotificationResult.finishedTemplateItems;
            if (finishedTemplateItems == null || finishedTemplateItems.size() <= 0) {
                return;
            }
            tryUpdateWrapperView(mFixedOperationGroup, dxNotificationResult.finishedTemplateItems);
            tryUpdateWrapperView(mContainerBodyContentRoot.getFloatingTitleBarGroup(), dxNotificationResult.finishedTemplateItems);
            tryUpdateWrapperView(mFixedTitleBarGroup, dxNotificationResult.finishedTemplateItems);
            tryUpdateWrapperView(mFloatingWindowGroup, dxNotificationResult.finishedTemplateItems);
            //呈现完成后，开启新手引导
            showNoviceGuide(curContainerModule);
        }
    };

    /**
     * Expects the arguments to be a JSONArray of banner data and an expression string. The current
     * page index (0 unless the event is a page change) selects an entry, and a String result
     * becomes the new background URL.
     */
    private ICustomEventCallbackV2 changeTopBannerBgEvent = new ICustomEventCallbackV2() {

        @Override
        public void handleEvent(@NonNull DXEvent dxEvent, @Nullable Object[] objects, @NonNull DXRuntimeContext dxRuntimeContext) {
            if (objects == null || objects.length < 2) {
                return;
            }
            int pageIndex = 0;
            if (dxEvent instanceof DXPageChangeEvent) {
                pageIndex = ((DXPageChangeEvent) dxEvent).pageIndex;
            }
            JSONArray dataList = (JSONArray) objects[0];
            String extInfo = (String) objects[1];
            Object newInfo = AhDXExpressionParser.parser(dataList.get(pageIndex), extInfo);
            if (!(newInfo instanceof String)) {
                return;
            }
            String newImageUrl = (String) newInfo;
            setBgImageUrl(newImageUrl);
        }
    };

    /**
     * 屏幕滚动listener
     */
    public static class ScrollListener extends RecyclerView.OnScrollListener {

        private int distanceY;
        /**
         * Starts true, so reset does nothing until a positive offset has been recorded; this
         * avoids repeating the same reset at the top.
         */
        private boolean resetCalled = true;
        private List<AHDXCOnScrollListener> mCustomScrollListeners = new ArrayList<>();

        private AHDXCFrameLayout ahdxcFrameLayout;

        public ScrollListener(AHDXCFrameLayout ahdxcFrameLayout) {
            this.ahdxcFrameLayout = ahdxcFrameLayout;
        }

        public void addOnScrollListener(AHDXCOnScrollListener scrollListener) {
            if (scrollListener == null) {
                return;
            }
            mCustomScrollListeners.add(scrollListener);
        }

        public void removeOnScrollListener(AHDXCOnScrollListener scrollListener) {
            if (scrollListener == null) {
                return;
            }
            mCustomScrollListeners.remove(scrollListener);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops with the first item fully visible, the offset is set back to
            // zero.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && RecyclerUtils.findFirstCompletelyVisibleItemPosition(recyclerView.getLayoutManager()) == 0) {
                reset();
            }
            for (int i = mCustomScrollListeners.size() - 1; i >= 0; i--) {
                AHDXCOnScrollListener listener = mCustomScrollListeners.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: two scrolls of 120 and 80 px give 200. A 300 px tall alpha header then gets
            // alpha 0.67, and the background moves up by 200 px.
            distanceY += dy;
            if (distanceY > 0) {
                resetCalled = false;
            }
            ahdxcFrameLayout.changeTitleAlpha(distanceY);
            ahdxcFrameLayout.setBgImageSwitcherTranslationY(-distanceY);
            ahdxcFrameLayout.changeSlideFloatwindows(distanceY);
            ahdxcFrameLayout.changeTitleBgAlpha(distanceY);
            for (int i = mCustomScrollListeners.size() - 1; i >= 0; i--) {
                AHDXCOnScrollListener listener = mCustomScrollListeners.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onScrolled(recyclerView, dx, dy, distanceY);
            }
        }

        /**
         * Zeroes the offset and reapplies title alpha, background offset and background alpha.
         * Floating windows are not updated, and host listeners get onReset instead of onScrolled.
         */
        public void reset() {
            if (resetCalled) {
                return;
            }
            resetCalled = true;
            distanceY = 0;
            ahdxcFrameLayout.changeTitleAlpha(distanceY);
            ahdxcFrameLayout.setBgImageSwitcherTranslationY(-distanceY);
            ahdxcFrameLayout.changeTitleBgAlpha(distanceY);
            for (int i = mCustomScrollListeners.size() - 1; i >= 0; i--) {
                AHDXCOnScrollListener listener = mCustomScrollListeners.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onReset();
            }
        }
    }

    private void setBgImageSwitcherTranslationY(float y) {
        if (mBgImageSwitcher == null) {
            return;
        }
        mBgImageSwitcher.setTranslationY(y);
    }

    private void tryClearMemCache(final String status) {
        if (Constants.DataProviderStatus.STATUS_INIT.equals(status) ||
                Constants.DataProviderStatus.STATUS_REFRESH.equals(status) ||
                Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) {
            clearMemoryCache();
        }
    }

    private void logD(String content) {
        AHDxLog.d(TAG, mSceneType + "::" + content);
    }

    private void logE(String content) {
        AHDxLog.e(TAG, mSceneType + "::" + content);
    }

    /**
     * Registers context for the header, floating and operation lists, clears the alpha lists, then
     * rebuilds each wrapper area. An exception is logged so the caller still goes on to lay out
     * the list.
     */
    private void configEngineWrapperView(AHDXContainerModule moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        try {
            ahdxContainerEngine.addDataListContext(moduleInfo.headerList);
            ahdxContainerEngine.addDataListContext(moduleInfo.floatingDataList);
            ahdxContainerEngine.addDataListContext(moduleInfo.fixedOperationGroupList);
            alphaTitleViewList.clear();
            mAlphaBgViewList.clear();
            configHeaderView(moduleInfo);
            configTopFixedOperationView(moduleInfo);
            configFloatingWindow(moduleInfo);
            configPageStyle(moduleInfo);
        } catch (Exception e) {
            AHDxLog.e(TAG, "configEngineWrapperView error:" + e.toString());
        }
    }

    private void configPageStyle(AHDXContainerModule moduleInfo) {
        if (moduleInfo == null || moduleInfo.global == null || moduleInfo.global.pageStyle == null) {
            return;
        }
        AHDXCGlobalBean.PageStyleData pageStyleData = moduleInfo.global.pageStyle;
        if (!TextUtils.isEmpty(pageStyleData.backgroundColor)) {
            // Only a color that parses without error is applied; an unparsable value leaves the
            // current background.
            int bgColor = DXDataUtils.safeParseColor(pageStyleData.backgroundColor, 0);
            // A parse failure returns the given default, so two different defaults separate a
            // failure from a real color such as opaque white (-1).
            if (bgColor == DXDataUtils.safeParseColor(pageStyleData.backgroundColor, -1)) {
                setBackgroundColor(bgColor);
            }
        }
        if (!TextUtils.isEmpty(pageStyleData.backgroundUrl)) {
            setBgImageUrl(pageStyleData.backgroundUrl);
        }
    }

    /**
     * 配置container顶部固定操作区view
     */
    private void configTopFixedOperationView(AHDXContainerModule moduleInfo) {
        if (mFixedOperationGroup == null) {
            return;
        }
        if (mFixedOperationGroup.getChildCount() > 0) {
            mFixedOperationGroup.removeAllViews();
        }
        if (moduleInfo == null) {
            return;
        }
        List<AHDXCDataItem> floatingDataList = moduleInfo.fixedOperationGroupList;
        if (floatingDataList == null || floatingDataList.size() <= 0) {
            return;
        }
        for (int i = 0; i < floatingDataList.size(); i++) {
            AHDXCDataItem dataItem = floatingDataList.get(i);
            if (dataItem == null) {
                continue;
            }
            DXTemplateItem bindDxTemplate = dataItem.getDXTemplateItem();
            if (bindDxTemplate == null || !bindDxTemplate.checkValid()) {
                continue;
            }
            AHDXBaseCardView view = new AHDXBaseCardView(getContext()) {
                @Override
                public String getEngineIdentifier() {
                    // Cards report the container's ID as their engine identifier, so they use the
                    // same engine as the list.
                    return getContainerID();
                }
            };
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            mFixedOperationGroup.addView(view, lps);
            view.bindData(bindDxTemplate, dataItem.rawJsonObj);
        }
    }


    /**
     * 配置container的头部组件view
     * 根据showBarMode字段来控制显示位置
     */
    private void configHeaderView(AHDXContainerModule moduleInfo) {
        if (mFixedTitleBarGroup != null) {
            mFixedTitleBarGroup.removeAllViews();
        }
        if (moduleInfo == null) {
            return;
        }
        List<AHDXCDataItem> headerDataList = moduleInfo.headerList;
        if (headerDataList == null || headerDataList.size() <= 0) {
            mContainerBodyContentRoot.removeAllFloatHeaderView();
            return;
        }
        int floatCount = 0;
        //showBarMode 0：固定标题栏，1：作为列表第一项，2：悬浮标题透明度变化，3：悬浮标题背景透明度变化
        for (int i = 0; i < headerDataList.size(); i++) {
            AHDXCDataItem dataItem = headerDataList.get(i);
            if (dataItem == null) {
                continue;
            }
            DXTemplateItem bindDxTemplate = dataItem.getDXTemplateItem();
            if (bindDxTemplate == null || !bindDxTemplate.checkValid()) {
                continue;
            }
            AHDXBaseCardView view = new AHDXBaseCardView(getContext()) {
                @Override
                public String getEngineIdentifier() {
                    return getContainerID();
                }
            };
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A missing or unparsable showBarMode counts as 0.
            int showBarMode = DXDataUtils.safeParseInt(dataItem.getExtensionBykey("showBarMode"), 0);
            if (Constants.ShowTitlebarMode.MODE_WITH_SLIDING == showBarMode) {
                // The header becomes the first list item because it is inserted into dataList
                // before initEngineData passes the list to the engine.
                if (moduleInfo.dataList != null) {
                    moduleInfo.dataList.add(0, dataItem);
                }
            } else if (Constants.ShowTitlebarMode.MODE_ALPHA_IN == showBarMode) {
                AHDXBaseCardView viewAdded = mContainerBodyContentRoot.setFloatHeaderView(view, lps);
                viewAdded.bindData(bindDxTemplate, dataItem.rawJsonObj);
                //透明度变化感知
                alphaTitleViewList.add(viewAdded);
                floatCount++;
                // The current offset is applied at once, so a header rebuilt after scrolling does
                // not reappear fully transparent.
                changeTitleAlpha(mScrollListener != null ? mScrollListener.distanceY : 0);
            } else if (Constants.ShowTitlebarMode.MODE_FIXED_WITH_PULL == showBarMode) {
                AHDXBaseCardView viewAdded = mContainerBodyContentRoot.setFloatHeaderView(view, lps);
                viewAdded.bindData(bindDxTemplate, dataItem.rawJsonObj);
                floatCount++;
                mAlphaBgViewList.add(viewAdded);
                addHeaderBottomLine(viewAdded);
                int headerScrollY = mScrollListener != null ? mScrollListener.distanceY : 0;
                // The card is kept opaque because in this mode only its background and bottom line
                // fade in.
                if (viewAdded.getAlpha() != 1.0F) {
                    viewAdded.setAlpha(1.0F);
                }
                changeTitleBgAlpha(headerScrollY);
            } else if (Constants.ShowTitlebarMode.MODE_FIXED == showBarMode) {
                if (mFixedTitleBarGroup == null) {
                    continue;
                }
                mFixedTitleBarGroup.addView(view, lps);
                view.bindData(bindDxTemplate, dataItem.rawJsonObj);
            }
        }
        // floatCount counts only floating headers; with none, earlier floating headers are
        // removed.
        if (floatCount <= 0) {
            mContainerBodyContentRoot.removeAllFloatHeaderView();
        }
    }

    /**
     * 根据showMode控制显示，默认直接添加
     */
    private void configFloatingWindow(AHDXContainerModule moduleInfo) {
        try {
            if (mFloatingWindowGroup == null) {
                return;
            }
            if (mFloatingWindowGroup.getChildCount() > 0) {
                mFloatingWindowGroup.removeAllViews();
            }
            mSlideInOutFloatWindowViewList.clear();
            if (moduleInfo == null) {
                return;
            }
            List<AHDXCDataItem> floatingDataList = moduleInfo.floatingDataList;
            if (floatingDataList == null || floatingDataList.size() <= 0) {
                return;
            }
            mFloatingWindowGroup.setVisibility(VISIBLE);
            for (int i = 0; i < floatingDataList.size(); i++) {
                AHDXCDataItem dataItem = floatingDataList.get(i);
                if (dataItem == null) {
                    continue;
                }
                DXTemplateItem bindDxTemplate = dataItem.getDXTemplateItem();
                if (bindDxTemplate == null || !bindDxTemplate.checkValid()) {
                    continue;
                }
                LayoutParams childLps = DXCFloatWindowUtils.getFloatWindowLayoutParams(dataItem);
                AHDXBaseCardView view = new AHDXBaseCardView(getContext()) {

                    @Override
                    public LayoutParams getChildLayoutParams() {
                        return childLps;
                    }
                    @Override
                    public String getEngineIdentifier() {
                        return getContainerID();
                    }
                };
                // The dataId tag lets removeFloatingView find this card from a notification.
                view.setTag(dataItem.dataId);
                LayoutParams lps = DXCFloatWindowUtils.getCardLayoutParams(dataItem);
                mFloatingWindowGroup.addView(view, lps);
                view.bindData(bindDxTemplate, dataItem.rawJsonObj);

                String floatingWindowMode = dataItem.getExtensionBykey("showMode");
                // Scroll-controlled windows get their visibility from the current offset at once,
                // so a rebuild in the middle of the page hides or shows them correctly.
                if ("scrollInOut".equals(floatingWindowMode)) {
                    //floatingwindow是否设置滑动显示与隐藏
                    Pair<View, AHDXCDataItem> floatingWindowViewData = new Pair<>(view, dataItem);
                    mSlideInOutFloatWindowViewList.add(floatingWindowViewData);
                    changeSlideFloatwindow(floatingWindowViewData, mScrollListener != null ? mScrollListener.distanceY : 0);
                }
            }
        } catch (Exception e) {
            AHDxLog.e(TAG, "configFloatingWindow error: " + e.toString());
        }
    }

    /**
     * 配置滚动配置的各种参数
     */
    private void configInteralView(AHDXCGlobalBean.ConfigData config) {
        if (config != null) {
            if (DXDataUtils.safeParseBoolean(config.enablePullToRefresh, false)) {
                ensurePTRRecyclerView();
            } else {
                ensureRecyclerView();
            }
            boolean enableLoadMore = DXDataUtils.safeParseBoolean(config.enableLoadMore, false);
            ahdxContainerEngine.setLoadMoreEnabled(enableLoadMore);
            ahdxContainerEngine.setLoadMoreListener(onLoadMoreListener);
            //无论有没有打开LoadMore开关，都要打开自动加载更多功能
            ahdxContainerEngine.setAutoLoadMore(true, 10);
        } else {
            ensureRecyclerView();
            ahdxContainerEngine.setLoadMoreEnabled(false);
        }
        resetTipsView();
    }

    /**
     * Order matters: the body root and listeners are prepared, the engine builds its view, the
     * scroll listener is attached and the body structure chosen, then the data is bound and
     * listeners are told it is done.
     */
    private void initEngineData(@NonNull AHDXContainerModule moduleInfo, String status) {
        mContainerBodyContentRoot.beforeInitEngine(getContainerID(), moduleInfo);
        dxcEventListener.beforeInitEngine(moduleInfo);
        AHDXCGlobalBean.ConfigData config = null;
        if (moduleInfo.global != null) {
            config = moduleInfo.global.config;
            if (dataProvider != null && dataProvider instanceof DefaultMtopDataProvider) {
                ((DefaultMtopDataProvider) dataProvider).setPgaeSize(
                        DXDataUtils.safeParseInt(moduleInfo.global.getPageSize(), 20)
                );
            }
        }
        ahdxContainerEngine.initView(moduleInfo);
        recyclerView = ahdxContainerEngine.getContentView();
        adapter = ahdxContainerEngine.getAdapter();
        //配置recyclerview滚动监听
        recyclerView.removeOnScrollListener(mScrollListener);
        recyclerView.addOnScrollListener(mScrollListener);
        configInteralView(config);
        // A silent refresh keeps the user's scroll position; cache, init and refresh renders jump
        // to the top.
        if (!Constants.DataProviderStatus.STATUS_SLIENT_REFRESH.equals(status)) {
            scrollToTop();
        }
        ahdxContainerEngine.initData(moduleInfo);
        dxcEventListener.afterInitEngine(moduleInfo);
    }

    private String getCacheKey() {
        // Without an info provider the key is null, and the cache helpers receive null.
        if (mtopInfoProvider == null) {
            return null;
        }
        return "ahDxc_" + mtopInfoProvider.getSenceName();
    }

    private boolean isUseCache(AHDXContainerModule parserData) {
        if (parserData == null) {
            return false;
        }
        if (parserData.global == null) {
            return false;
        }
        // Caching is off unless the server's global section enables it.
        return DXDataUtils.safeParseBoolean(parserData.global.getUseCache(), false);
    }

    private void loadCache() {

        String cacheKey = getCacheKey();
        // A memory hit renders synchronously inside initData. Otherwise the disk read completes
        // later and its callback is delivered on the UI thread.
        JSONObject memCachedModule = AHDXContainerCacheUtil.readMemCache(cacheKey);
        if (memCachedModule == null) {
            logD("loadCache, memCachedModule is null");
            AHDXContainerCacheUtil.asyncLoadCache(cacheKey, new AHDXContainerCacheUtil.ReadCallbackUIThread<JSONObject>() {
                @Override
                public void onSuccess(@Nullable JSONObject jsonModule) {
                    logD("loadCache, asyncLoadCache success");
                    onCacheSuccess(jsonModule);
                }
            });
        } else {
            logD("loadCache, memCachedModule load success");
            onCacheSuccess(memCachedModule);
        }
    }

    private void removeFloatingView(String dataId) {
        if (TextUtils.isEmpty(dataId)) {
            return;
        }
        if (mFloatingWindowGroup == null || mFloatingWindowGroup.getChildCount() <= 0) {
            return;
        }
        // Every floating window whose tag matches is removed; exceptions are printed and ignored.
        try {
            for (int i = 0; i < mFloatingWindowGroup.getChildCount(); i++) {
                View view = mFloatingWindowGroup.getChildAt(i);
                if (!(view instanceof AHDXBaseCardView)) {
                    continue;
                }
                Object obj = ((AHDXBaseCardView) view).getTag();
                if (!(obj instanceof String)) {
                    continue;
                }
                String viewDataId = (String) obj;
                if (dataId.equals(viewDataId)) {
                    mFloatingWindowGroup.removeView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alpha is the offset divided by the header's height, capped at 1. A header not yet measured
     * uses 300 px. Example: height 150 and offset 75 give alpha 0.5.
     */
    private void changeTitleAlpha(int distanceY) {
        AHDxLog.d(TAG, "changeTitleAlpha, scrollOffset:," + "distanceY:" + distanceY);
        for (int i = 0; i < alphaTitleViewList.size(); i++) {
            View titleView = alphaTitleViewList.get(i);
            if (titleView == null) {
                continue;
            }
            int scrollOffset = titleView.getHeight();
            if (scrollOffset <= 0) {
                scrollOffset = 300;
            }
            float alpha = Math.min((float) distanceY / scrollOffset, 1f);
            titleView.setAlpha(alpha);
        }
    }

    /**
     * 滑入滑出floatingwindow处理
     */
    private void changeSlideFloatwindows(int distanceY) {
        if (mSlideInOutFloatWindowViewList == null || mSlideInOutFloatWindowViewList.size() <= 0) {
            return;
        }
        for (Pair<View, AHDXCDataItem> item : mSlideInOutFloatWindowViewList) {
            if (item == null) {
                continue;
            }
            if (item.first == null || item.second == null) {
                continue;
            }
            changeSlideFloatwindow(item, distanceY);
        }
    }

    /**
     * 滑入滑出floatingwindow处理（item）
     */
    private void changeSlideFloatwindow(Pair<View, AHDXCDataItem> item, int distanceY) {
        if (item == null || item.first == null || item.second == null) {
            return;
        }
        View view = item.first;
        int scrollDelta = DXDataUtils.safeParseInt(item.second.getExtensionBykey("scrollInOutDelta"), -1);
        if (scrollDelta < 0) {
            return;
        }
        float deltaDp = ScreenUtils.px2dp(distanceY);
        int visibility = deltaDp > scrollDelta ? View.VISIBLE : View.GONE;
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * 滚动时改变背景透明度
     *
     * @param distanceY 偏移
     */
    private void changeTitleBgAlpha(int distanceY) {
        AHDxLog.d(TAG, "changeTitleAlpha, scrollOffset:," + "distanceY:" + distanceY);
        try {
            for (int i = 0; i < mAlphaBgViewList.size(); i++) {
                View titleView = mAlphaBgViewList.get(i);
                if (titleView == null) {
                    continue;
                }
                int scrollOffset = titleView.getHeight();
                if (scrollOffset <= 0) {
                    scrollOffset = 300;
                }
                float alpha = Math.min((float) distanceY / scrollOffset, 1f);
                if (titleView.getBackground() == null) {
                    titleView.setBackgroundColor(0xFFFFFFFF);
                }
                titleView.getBackground().setAlpha((int) (255 * alpha));

                View hLineView = getHeaderBottomline(titleView);
                if (hLineView != null && hLineView.getBackground() != null) {
                    hLineView.getBackground().setAlpha((int) (255 * alpha));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加悬浮标题栏背景的底部线
     */
    private void addHeaderBottomLine(AHDXBaseCardView titleView) {
        if (titleView == null) {
            return;
        }
        if (getHeaderBottomline(titleView) != null) {
            return;
        }
        View bottomLineView = new View(getContext());
        bottomLineView.setBackgroundColor(DXDataUtils.safeParseColor("#eeeeee", 0));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                1
        );
        lps.gravity = Gravity.BOTTOM;
        bottomLineView.setTag("headerViewBottomLine");
        titleView.addView(bottomLineView, lps);
    }

    /**
     * Only direct children are searched; views that are not groups have no line.
     */
    private View getHeaderBottomline(View titleView) {
        if (!(titleView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) titleView;
        for (int i = 0, childCount = group.getChildCount(); i < childCount; i++) {
            View childView = group.getChildAt(i);
            if ("headerViewBottomLine".equals(childView.getTag())) {
                return childView;
            }
        }
        return null;
    }

    /**
     * Only AHDXBaseCardView children that report needing one of the finished templates are
     * re-rendered; other children are left untouched.
     */
    private void tryUpdateWrapperView(ViewGroup wrapperView, List<DXTemplateItem> targets) {

        if (wrapperView == null) {
            return;
        }
        if (targets == null || targets.size() <= 0) {
            return;
        }
        int childCount = wrapperView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = wrapperView.getChildAt(i);
            if (childView instanceof AHDXBaseCardView) {
                if (((AHDXBaseCardView) childView).needNotify(targets)) {
                    ((AHDXBaseCardView) childView).reRenderView(true);
                }
            }
        }
    }

    /**
     * Moves response handling to the UI thread, because the provider may call back from a worker
     * thread and the handler touches views.
     */
    public void onDataSuccess(final String status, final JSONObject data) {
        if (MainHandler.isUiThread()) {
            onRequestSuccess(status, data);
            return;
        }
        MainHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(status, data);
            }
        });
    }

    /**
     * Host listeners hear about the error on the calling thread before the UI update, which may be
     * posted for later.
     */
    public void onDataError(final String status, final String errorMsg) {
        requestListener.onRequestError(status, errorMsg);
        dxcEventListener.onRequestError(status, errorMsg);
        if (MainHandler.isUiThread()) {
            onRequestError(status);
            return;
        }
        MainHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestError(status);
            }
        });
    }

    /**
     * data provider status
     */
    public interface IDataProvider {
        void getData(String status, IMtopCallback callback);
    }

    /**
     * Read on every default-provider request, so values can change between calls. getExtensions
     * receives the status so paging and refresh requests can carry different parameters.
     */
    public interface IMtopInfoProvider {

        String getSenceName();

        boolean getNeedLogin();

        String getMtopApi();

        String getMtopVersion();

        JSONObject getExtensions(String status);
    }

    private void clearMemoryCache() {
        // Keyed by scene type, so containers of other scenes keep their memory cache entries.
        AHDXMemoryCache.remove(mSceneType);
    }

    /**
     * Both the custom event name and later notification filtering use mSceneType, so the scene
     * type should be set, through initView, before this event fires.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onViewLifecycleCreate() {
        logD("ON_CREATE");
        registerNotifacation();
        registerCustomEvent();
    }

    /**
     * Exceptions are printed so a failure during teardown does not reach the lifecycle dispatcher.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onViewLifecycleDestroy() {
        try {
            logD("ON_DESTROY");
            unRegisterNotifacation();
            unRegisterCustomEvent();
            onDestroy();
            clearMemoryCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the flag set by the visible-again notification: at most one silent refresh per
     * notification.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onViewLifecycleResume() {
        try {
            logD("ON_RESUME");
            if (visibleAgainRefreshFlag) {
                logD("ON_RESUME, initData");
                visibleAgainRefreshFlag = false;
                slientRefreshData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onViewLifecycleStop() {
    }

    private void registerCustomEvent() {
        // The event name is built from the scene type, so each scene's cards fire their own
        // background-change event. Unregistering uses this layout as the key.
        AlihDinamicXManager.getInstance().registerCustomEventV2(this, mSceneType + "_topBannerBg", changeTopBannerBgEvent);
    }

    private void unRegisterCustomEvent() {
        AlihDinamicXManager.getInstance().unregisterCustomEventV2(this);
    }

    /**
     * Holds the anchor and tip data so the tip can be shown after posting. getContainerID and the
     * tips group are read when the runnable runs, not when it is created.
     */
    public final class TipsRunnable implements Runnable {

        private AHTipsData tipsData;
        private View anchorView;

        private TipsRunnable() {
        }

        @Override
        public void run() {
            AHTipsUtil.showTips(getContainerID(), getContainerTips(), anchorView, tipsData);
        }

        public void setTipsInfo(View view, AHTipsData data) {
            anchorView = view;
            tipsData = data;
        }
    }

    private void handleTips(View anchorView, AHTipsData tipsData) {
        // Before the first render recyclerView is null and the tip is dropped.
        if (recyclerView != null) {
            TipsRunnable runnable = new TipsRunnable();
            runnable.setTipsInfo(anchorView, tipsData);
            recyclerView.post(runnable);
        }
    }

    private ViewGroup getContainerTips() {
        if (mContainerBodyContentRoot == null) {
            return null;
        }
        return mContainerBodyContentRoot.getContainerTips();
    }

    private void resetTipsView() {
        // Clears this container's record of shown tips at once, then removes tip views 100 ms
        // later. It is reached from configInteralView, after initEngineData has set recyclerView.
        AHTipsUtil.resetShowdTipsByContainerId(getContainerID());
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                AHTipsUtil.tryRemoveTips(getContainerID(), getContainerTips());
            }
        }, 100);
    }

    /**
     * Cancels any pending guide before scheduling a new one, so repeated renders leave only the
     * latest guide queued. It runs 1000 ms after posting, and nothing is scheduled without valid
     * mask entries.
     */
    private void showNoviceGuide(AHDXContainerModule parserData) {
        if (mNoviceGuideShown){
            return;
        }
        Activity activity = AHDxViewUtils.getActivity(this);
        if (recyclerView == null || activity == null || recyclerView == null) {
            return;
        }
        if (mNoviceGuideRunner != null) {
            recyclerView.removeCallbacks(mNoviceGuideRunner);
        }
        MaskInfo validMaskInfo = NoviceGuideUtils.getValidMaskInfo(mSceneType, parserData);
        if (validMaskInfo == null || validMaskInfo.list == null || validMaskInfo.list.size() == 0) {
            return;
        }
        mNoviceGuideRunner = new NoviceGuideRunner(validMaskInfo, activity, recyclerView, mCommonNoviceGuideUtMap, mSceneType, new INoviceGuideShowCallBack() {
            @Override
            public void shown() {
                mNoviceGuideShown = true;
            }
        });
        recyclerView.postDelayed(mNoviceGuideRunner, 1000);
    }

    public static abstract class AbsSwitcher {
        /**
         * Returning false keeps the current list when a first-page response has no items.
         */
        public boolean clearWhenRefreshNoData() {
            return true;
        }
    }
}
