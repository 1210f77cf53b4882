/*
 * Hosts a container view inside a fragment, configures it from a JSON argument bundle, and relays
 * the container's request, cache and layout events to an optional outside listener. onCreate
 * restores the bundle into mParams and the scene name. onCreateView inflates the layout once and
 * calls init, which builds the title bar, wires providers and listeners into the container,
 * attaches it to the root view, starts data loading and subscribes to a per-scene notification.
 * Request extensions merge location data, a session id, filtered route parameters and values from
 * an optional external provider. The session id is shared with a memory cache keyed by scene name,
 * so cached pages and later requests can reuse it.
 */
package com.briretec.dinamicX.wrapper.container;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.AHDXContainerEngine;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.api.IAHDXCViewPageItem;
import com.briretec.ahdxcontainer.bean.AHDXCDataItem;
import com.briretec.ahdxcontainer.bean.AHDXCGlobalBean;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.ahdxcontainer.view.AHDXLoadingConfig;
import com.briretec.client.base.AHBaseFragment;
import com.briretec.client.uitils.AHLocationUtil;
import com.briretec.client.uitils.AHUtils;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.briretec.dinamicX.common.AHDXConstants;
import com.briretec.dinamicX.common.container.api.IDefaultTitleConfig;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.IAHDXNotificationListener;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.briretec.dinamicX.wrapper.R;
import com.taobao.diandian.util.AHLog;

import java.util.UUID;

public class AHComonDXCFragment extends AHBaseFragment implements IAHDXCViewPageItem {

    /**
     * Key under which the constructor stores the JSON params in the arguments Bundle and
     * initParams reads them back.
     */
    protected static final String EXTRA_DATA = "data";

    private static final String TAG = "CommunityContainerFragment";

    /**
     * Fallback API name for getMtopApi when neither the external provider nor mParams supplies a
     * non-empty one.
     */
    private static final String MTOP_API_DEFAULT = "mtop.briretec.mobile.app.card.getCommonData";

    /**
     * Restored from the arguments in initParams; stays null if there are no arguments or the
     * stored value is not a JSONObject.
     */
    protected JSONObject mParams;

    /**
     * Inflated only once and reused on later onCreateView calls, so the container and its loaded
     * data survive view recreation.
     */
    protected View mContentView;

    protected AHDXCFrameLayout ahdxcFrameLayout;

    private View noLoginView;

    protected String mSceneName;

    protected DXCEventListener mDXCEventListener;

    protected AHDXCFrameLayout.IMtopInfoProvider mMtopInfoProvider;

    /**
     * Regenerated for init and refresh requests; otherwise it may be adopted from cached data in
     * loadCacheSuccess while still empty.
     */
    protected String mSessionId;

    protected IDefaultTitleConfig mDefaultTitleConfig;

    /**
     * Registered in init under "<scene>_markForceRender" and removed in onDestroy; it flags the
     * matching data item so that item is rendered again.
     */
    protected final IAHDXNotificationListener notificationListener = new IAHDXNotificationListener() {
        @Override
        public void onNotification(JSONObject data) {
            if (data == null) {
                return;
            }
            String dataId = data.getString("dataId");
            AHLog.Logd(TAG, "onNotification, _markForceRender mSceneName:" + mSceneName + "dataId:" + dataId);
            if (TextUtils.isEmpty(dataId)) {
                return;
            }
            // ahdxcFrameLayout is assigned in init before this listener is registered, so it is
            // set whenever a notification can arrive.
            AHDXCDataItem singleData = ahdxcFrameLayout.getSingleDataById(dataId);
            if (singleData == null) {
                return;
            }
            singleData.markForceRender = true;
        }
    };

    public AHComonDXCFragment() {

    }

    /**
     * A null argument becomes an empty object, so the Bundle always holds a JSONObject and the
     * scene name defaults to an empty string; initParams later re-reads the scene name from the
     * same JSON in onCreate.
     */
    public AHComonDXCFragment(JSONObject jsonObject) {
        AHLog.Logd(TAG, "AHComonDXContainerFragment: 创建Fragment:");
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        this.mSceneName = JsonUtils.safeGetValue(jsonObject, "sceneType", "");
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA, jsonObject);
        setArguments(bundle);
    }

    /**
     * Later puts overwrite earlier ones, so provider extensions win over mParams, which wins over
     * the location fields and sessionId; for example mParams {"cityCode":"x"} replaces the
     * selected city code unless "cityCode" is in KEY_LIST.
     */
    private JSONObject getRequestExtensions(String from) {
        // 只有重置的情况下, 重新生成sessionId
        if (Constants.DataProviderStatus.STATUS_REFRESH.equals(from) || Constants.DataProviderStatus.STATUS_INIT.equals(from)) {
            // For any other status the previous id is kept, so follow-up requests in the same load
            // share one session id.
            mSessionId = UUID.randomUUID().toString();
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cityCode", AHLocationUtil.getSelectedCityCode());
        jsonObject.put("cityName", AHLocationUtil.getSelectedCityName());
        jsonObject.put("longitude", AHLocationUtil.getLongitude());
        jsonObject.put("latitude", AHLocationUtil.getLatitude());
        jsonObject.put("sessionId", mSessionId);
        if (mParams != null) {
            for (String s : mParams.keySet()) {
                if (AHDXConstants.RouteKey.KEY_LIST.contains(s)) {
                    // 内置字段过滤掉
                    continue;
                }
                jsonObject.put(s, mParams.get(s));
            }
        }
        if (mMtopInfoProvider != null) {
            JSONObject ext = mMtopInfoProvider.getExtensions(from);
            if (ext == null) {
                ext = new JSONObject();
            }
            for (String s : ext.keySet()) {
                jsonObject.put(s, ext.get(s));
            }
        }
        return jsonObject;
    }

    @Override
    public View findViewById(int id) {
        View view = null;
        if (mContentView != null) {
            view = mContentView.findViewById(id);
        }
        return view;
    }

    /**
     * Requires mContentView to be inflated; the title bar is built first because beforeInitEngine
     * writes into mTitleText, and every provider and listener is installed before initView and
     * initData are called.
     */
    private void init() {
        final FrameLayout rootContainer = (FrameLayout) findViewById(R.id.ah_common_dxc_fragment_container_root);

        // 初始化title bar
        initTitleBar();

        ahdxcFrameLayout = new AHDXCFrameLayout(getContext());
        ahdxcFrameLayout.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {

            @Override
            public JSONObject getExtensions(String from) {
                return getRequestExtensions(from);
            }

            @Override
            public String getMtopApi() {
                // Resolution order: a non-empty value from the external provider, then the
                // "mtopName" parameter, then MTOP_API_DEFAULT.
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopApi())) {
                    return mMtopInfoProvider.getMtopApi();
                }
                if (mParams != null) {
                    String mtopApi = mParams.getString("mtopName");
                    if (!TextUtils.isEmpty(mtopApi)) {
                        return mtopApi;
                    }
                }
                return MTOP_API_DEFAULT;
            }

            @Override
            public String getMtopVersion() {
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopVersion())) {
                    return mMtopInfoProvider.getMtopVersion();
                }
                if (mParams != null) {
                    return mParams.getString("mtopVersion");
                }
                return "1.0";
            }

            @Override
            public boolean getNeedLogin() {
                // An external provider decides outright; otherwise login is required only when
                // "mtopUseAuth" is the exact string "true".
                if (mMtopInfoProvider != null) {
                    return mMtopInfoProvider.getNeedLogin();
                }
                if (mParams != null) {
                    return "true".equals(mParams.getString("mtopUseAuth"));
                }
                return super.getNeedLogin();
            }

            @Override
            public String getSenceName() {
                return mSceneName;
            }
        });
        ahdxcFrameLayout.setLoadingConfig(new AHDXLoadingConfig() {
            @Override
            public View getEmptyView() {
                return AHComonDXCFragment.this.getEmptyView();
            }
        });
        ahdxcFrameLayout.setRequestListener(new AHDXCFrameLayout.IDataRequestListener() {
            @Override
            public void onRequestSuccess(String from, JSONObject responseData) {
                // Only a full load (init or refresh) drops the scene's cache group and publishes
                // the new session id, so later reads of the memory cache see the id used for this
                // load.
                if (Constants.DataProviderStatus.STATUS_REFRESH.equals(from) || Constants.DataProviderStatus.STATUS_INIT.equals(from)) {
                    if (!TextUtils.isEmpty(mSceneName)) {
                        AlihDinamicXManager.getInstance().removeCacheGroup(mSceneName);
                        AHLog.Logd(TAG, "onRequestSuccess, clean cache, mSceneName :" + mSceneName);
                    }
                    AHDXMemoryCache.update(mSceneName, "sessionId", mSessionId);
                }
            }
        });
        ahdxcFrameLayout.setSceneCacheProvider(new AHDXCFrameLayout.ISceneCacheProvider() {
            @Override
            public String getLocalCache(String sceneType) {
                // Always reports no local cache for any scene.
                return null;
            }
        });
        // Each callback keeps the base behaviour and then forwards to mDXCEventListener if one has
        // been set; the cache and engine callbacks add logic of their own.
        ahdxcFrameLayout.setDxcEventListener(new DXCEventListener() {
            @Override
            public void ahDXCBeginLayout(String id) {
                super.ahDXCBeginLayout(id);
                if (mDXCEventListener != null) {
                    mDXCEventListener.ahDXCBeginLayout(id);
                }
            }

            @Override
            public void ahDXCEndLayout(String id, int cardSize) {
                super.ahDXCEndLayout(id, cardSize);
                if (mDXCEventListener != null) {
                    mDXCEventListener.ahDXCEndLayout(id, cardSize);
                }
            }

            @Override
            public void onRequestError(String transType, String message) {
                super.onRequestError(transType, message);
                if (mDXCEventListener != null) {
                    mDXCEventListener.onRequestError(transType, message);
                }
            }

            @Override
            public void onRequestSuccess(String transType, JSONObject responseData) {
                super.onRequestSuccess(transType, responseData);
                if (mDXCEventListener != null) {
                    mDXCEventListener.onRequestSuccess(transType, responseData);
                }
            }

            // The outside listener sees the data before the session id is stamped into it; storing
            // the id with the cache lets loadCacheSuccess restore it later.
            @Override
            public void willWriteCache(JSONObject cacheData) {
                if (mDXCEventListener != null) {
                    mDXCEventListener.willWriteCache(cacheData);
                }
                if (cacheData == null) {
                    return;
                }
                cacheData.put("sessionId", mSessionId);
            }

            @Override
            public void loadCacheSuccess(JSONObject cacheData) {
                if (mDXCEventListener != null) {
                    mDXCEventListener.loadCacheSuccess(cacheData);
                }
                if (cacheData == null) {
                    return;
                }
                String sessionId = cacheData.getString("sessionId");
                if (TextUtils.isEmpty(sessionId)) {
                    return;
                }
                // A cached id is adopted only while no id exists yet, so an id freshly generated
                // for an init or refresh request is never replaced by an older cached one.
                if (!TextUtils.isEmpty(mSessionId)) {
                    return;
                }
                mSessionId = sessionId;
                AHDXMemoryCache.update(mSceneName, "sessionId", mSessionId);
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                if (mDXCEventListener != null) {
                    mDXCEventListener.onRefresh();
                }
            }

            @Override
            public void afterInitEngine(AHDXContainerModule moduleModel) {
                super.afterInitEngine(moduleModel);
                if (mDXCEventListener != null) {
                    mDXCEventListener.afterInitEngine(moduleModel);
                }
            }

            @Override
            public void beginParseDinamicProtocol(String transType, JSONObject jsonObject) {
                super.beginParseDinamicProtocol(transType, jsonObject);
                if (mDXCEventListener != null) {
                    mDXCEventListener.beginParseDinamicProtocol(transType, jsonObject);
                }
            }

            // A title from the response's containerInfo replaces the one set in initTitleBar; a
            // null title leaves the current text as it is.
            @Override
            public void beforeInitEngine(AHDXContainerModule moduleModel) {
                if (mDXCEventListener != null) {
                    mDXCEventListener.beforeInitEngine(moduleModel);
                }
                if (moduleModel == null) {
                    return;
                }
                if (moduleModel.global != null && moduleModel.global.containerInfo != null) {
                    AHDXCGlobalBean.ContainerInfo containerInfo = moduleModel.global.containerInfo;
                    String title = containerInfo.title;
                    if (null != mTitleText && title != null) {
                        mTitleText.setText(title);
                    }
                }
            }
        });

        // The container fills the root FrameLayout in both dimensions.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootContainer.addView(ahdxcFrameLayout, params);

        ahdxcFrameLayout.initView(mSceneName);
        ahdxcFrameLayout.setDataBizContextProvider(mDataBizContextProvider);
        ahdxcFrameLayout.initData();

        // The key is built from mSceneName, which must stay unchanged until onDestroy removes it
        // with the same key; scene "home" gives "home_markForceRender".
        AHDXNotificationCenter.addListener(mSceneName + "_markForceRender", notificationListener);
        // Lets the container observe this fragment's lifecycle; any exception here is only
        // printed, and setup continues without it.
        try {
            if (getLifecycle() != null) {
                getLifecycle().addObserver(ahdxcFrameLayout);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The scene name comes from the "sceneType" parameter, but a non-empty name from the external
     * provider overrides it, which only happens if setMtopInfoProvider ran before onCreate.
     */
    private void initParams() {
        Bundle args = getArguments();
        if (args != null) {
            try {
                mParams = (JSONObject) args.getSerializable(EXTRA_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mParams != null) {
            mSceneName = mParams.getString("sceneType");
            if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getSenceName())) {
                mSceneName = mMtopInfoProvider.getSenceName();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        AHLog.Logd(TAG, "AHComonDXContainerFragment: mSceneName:" + mSceneName);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AHLog.Logd(TAG, "CommunityContainerFragment: onCreateView");
        // The first call inflates and initialises; on later calls the cached view is detached from
        // its old parent, because a View that still has a parent makes addView throw
        // IllegalStateException.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ah_comon_dxc_fragment, container, false);
            init();
        } else {
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AHLog.Logd(TAG, "onResume");
        tryRequestSingleCardData();
    }

    /**
     * Reads both refresh ids from the memory cache and removes them on every call, so each stored
     * pair is taken only once.
     */
    public void tryRequestSingleCardData() {
        String refreshContentId = (String) AHDXMemoryCache.get(mSceneName, "refreshContentId");
        String refreshDataId = (String) AHDXMemoryCache.get(mSceneName, "refreshDataId");
        AHDXMemoryCache.remove(mSceneName, "refreshContentId");
        AHDXMemoryCache.remove(mSceneName, "refreshDataId");
        AHLog.Logd(TAG, "refreshContentId:" + refreshContentId + "refreshDataId:" + refreshDataId);
        if (!TextUtils.isEmpty(refreshContentId) && !TextUtils.isEmpty(refreshDataId)) {
            return;
        }
    }

    private TextView mTitleText;
    protected View mTitleLayout;
    private View mTitleBackImageView;

    /**
     * The status bar height is used as top padding so the title row sits below the status bar; the
     * title and back-button settings come from mDefaultTitleConfig first, then from mParams.
     */
    private void initTitleBar() {
        int statusBarHeight = AHUtils.getStatusBarHeight(getContext());
        mTitleLayout = findViewById(R.id.ah_common_dxc_fragment_title_layout);
        mTitleLayout.setPadding(0, statusBarHeight, 0, 0);
        mTitleText = (TextView) findViewById(R.id.ah_common_dxc_fragment_title_text);
        mTitleBackImageView = findViewById(R.id.ah_common_dxc_fragment_title_back);

        if (shouldShowTitleBar()) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }

        String title = "";
        if (mDefaultTitleConfig != null) {
            title = mDefaultTitleConfig.getTitleName();
        } else if (mParams != null) {
            title = mParams.getString("title");
        }
        mTitleText.setText(title);

        // True only applies when there is neither a title config nor any params.
        boolean enableTitleBack = true;
        if (mDefaultTitleConfig != null) {
            enableTitleBack = mDefaultTitleConfig.enableTitleBack();
        } else if (mParams != null) {
            String value = mParams.getString("enableTitleBack");
            enableTitleBack = DXDataUtils.safeParseBoolean(value, false);
        }
        if (enableTitleBack) {
            mTitleBackImageView.setVisibility(View.VISIBLE);
            // The back button finishes the host activity, guarded because the fragment may already
            // be detached when it is clicked.
            mTitleBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        } else {
            mTitleBackImageView.setVisibility(View.GONE);
        }
    }

    /**
     * With no config, the bar shows only when "hideTopBar" is exactly "0", and no params at all
     * hides it; an exception while reading the setting shows the bar.
     */
    private boolean shouldShowTitleBar() {
        try {
            if (mDefaultTitleConfig != null) {
                return mDefaultTitleConfig.showDefaultTitle();
            }
            if (mParams != null) {
                return "0".equals(mParams.getString("hideTopBar"));
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            AHLog.Loge(TAG, "shouldShowTitleBar|" + e.toString());
            return true;
        }
    }

    /**
     * Null is ignored, so a provider cannot be cleared once set; getMtopApi and the related
     * methods read it on each call.
     */
    public void setMtopInfoProvider(AHDXCFrameLayout.IMtopInfoProvider mtopInfoProvider) {
        if (mtopInfoProvider == null) {
            return;
        }
        mMtopInfoProvider = mtopInfoProvider;
    }

    /**
     * Null is ignored; the field is read on each container callback, so setting it after init
     * still takes effect.
     */
    public void setDXCEventListener(DXCEventListener listener) {
        if (listener == null) {
            return;
        }
        mDXCEventListener = listener;
    }

    /**
     * The guard matters because ahdxcFrameLayout exists only after onCreateView, and isSafe
     * requires a view to be present.
     */
    public void refreshData() {
        if (!isSafe()) {
            return;
        }
        ahdxcFrameLayout.initData(false, false);
    }

    /**
     * True only while the fragment is added, not being removed, not detached, and has both an
     * activity and a view.
     */
    public boolean isSafe() {
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AHLog.Logd(TAG, "onDestroy");
        // Uses the same key as the registration in init, so mSceneName must not change in between.
        AHDXNotificationCenter.removeListener(mSceneName + "_markForceRender", notificationListener);
    }

    protected View emptyView;

    /**
     * Inflated lazily, cached in emptyView and reused on later calls; it is inflated without a
     * parent, so no parent layout params are applied.
     */
    public View getEmptyView() {
        if (emptyView != null) {
            return emptyView;
        }
        if (getLayoutInflater() == null) {
            return null;
        }
        emptyView = getLayoutInflater().inflate(R.layout.ahdxc_empty_layout, null);
        return emptyView;
    }

    /**
     * The page-item refresh entry point goes through refreshData and its isSafe check.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Needs init to have run; before onCreateView ahdxcFrameLayout is still null.
     */
    public String getDXContainerId() {
        return ahdxcFrameLayout.getContainerID();
    }


    /**
     * Routes the engine's per-item callback to an overridable method on this fragment.
     */
    private AHDXContainerEngine.IDataBizContextProvider mDataBizContextProvider = new AHDXContainerEngine.IDataBizContextProvider() {
        @Override
        public JSONObject customSingleDataBizContext(String sessionId, JSONObject rawDataBizContext) {
            return AHComonDXCFragment.this.customSingleDataBizContext(sessionId, rawDataBizContext);
        }
    };

    /**
     * Subclasses can override this to build a custom context per data item; the base version
     * returns null.
     */
    public JSONObject customSingleDataBizContext(String sessionId, JSONObject rawDataBizContext) {
        return null;
    }

    /**
     * Null is ignored; the config is read only in initTitleBar and shouldShowTitleBar, so it must
     * be set before onCreateView to take effect.
     */
    public void setDefaultTitleConfig(IDefaultTitleConfig config) {
        if (config == null) {
            return;
        }
        mDefaultTitleConfig = config;
    }
}
