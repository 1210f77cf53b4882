/*
 * Hosts a DinamicX nested-tab container inside a fragment: the route JSON passed to the
 * constructor is kept in the arguments Bundle, read back in onCreate, and then drives the title
 * bar and the mtop request settings built in onCreateView. Values from an injected
 * IMtopInfoProvider or IDefaultTitleConfig take priority over the route fields. Both setters only
 * take effect if called before the lifecycle reaches onCreate/onCreateView, since the values are
 * read there once. The event listener is the exception, because it is also pushed into an already
 * built layout.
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
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.ahdxcontainer.view.AHDXCNestedTabFrameLayout;
import com.briretec.client.base.AHBaseFragment;
import com.briretec.client.uitils.AHLocationUtil;
import com.briretec.client.uitils.AHUtils;
import com.briretec.dinamicX.common.AHDXConstants;
import com.briretec.dinamicX.common.container.api.IDefaultTitleConfig;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.JsonUtils;
import com.briretec.dinamicX.wrapper.R;
import com.taobao.diandian.util.AHLog;

import java.util.UUID;

/**
 * Optional overrides supplied by the host and the route parameters read back from arguments are
 * the shared state read by init, the title bar and the request provider callbacks.
 */
public class AHCommonDXCTabFragment extends AHBaseFragment {
    private static final String TAG = "AHCommonDXCTabFragment";
    protected AHDXCNestedTabFrameLayout ahdxcNestedFrameLayout;
    protected DXCEventListener mDXCEventListener;
    protected String mSceneName;
    protected String mSessionId;
    protected AHDXCFrameLayout.IMtopInfoProvider mMtopInfoProvider;
    protected JSONObject mParams;
    protected View mContentView;
    private TextView mTitleText;
    private View mTitleBackImageView;
    protected View mTitleLayout;
    private static final String MTOP_API_DEFAULT = "mtop.briretec.mobile.app.card.getCommonData";
    protected static final String EXTRA_DATA = "data";
    protected IDefaultTitleConfig mDefaultTitleConfig;

    public AHCommonDXCTabFragment() {

    }

    /**
     * Stores the data in the arguments Bundle so the framework can rebuild the fragment through
     * the no-arg constructor. A null argument becomes an empty object, so initParams later finds
     * non-null params and no title or scene fields.
     */
    public AHCommonDXCTabFragment(JSONObject data) {
        AHLog.Logd(TAG, "AHComonDXContainerFragment: 创建Fragment:");
        if (data == null) {
            data = new JSONObject();
        }
        // Provisional value only; initParams overwrites it from the arguments in onCreate.
        mSceneName = JsonUtils.safeGetValue(data, "sceneType", "");

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DATA, data);
        setArguments(args);
    }

    @Override
    public View findViewById(int id) {
        if (null != mContentView) {
            return mContentView.findViewById(id);
        } else {
            return null;
        }
    }

    public boolean isSafe() {
        // True only while the fragment is added, not detached or being removed, attached to an
        // activity, and has a view.
        return !this.isRemoving() && getActivity() != null && !this.isDetached() && this.isAdded() && this.getView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since init and the provider callbacks read mParams and
        // mSceneName.
        initParams();
        AHLog.Logd(TAG, "AHComonDXContainerFragment: mSceneName:" + mSceneName);
    }

    /**
     * 缓存mContentView并复用，防止重复创建和添加；已有父布局时先从父布局移除
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AHLog.Logd(TAG, "CommunityContainerFragment: onCreateView");
        // The container is built and loaded only once per fragment instance; later onCreateView
        // calls return the same tree.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ah_comon_dxc_fragment, container, false);
            init();
        } else {
            ViewParent viewParent = mContentView.getParent();
            // A view that still has a parent cannot be added to a new one, so it is detached from
            // the previous container first.
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AHLog.Logd(TAG, "onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        AHLog.Logd(TAG, "onResume");
    }

    /**
     * Requires mContentView to be inflated, because every findViewById here goes through it.
     */
    private void init() {
        FrameLayout mRootView = (FrameLayout) findViewById(R.id.ah_common_dxc_fragment_container_root);
        // 设置顶部标题栏
        initTitleBar();
        // 添加dx容器
        // 内嵌的tab卡片，需要给其配置一个fragment提供者
        ahdxcNestedFrameLayout = new AHDXCNestedTabFrameLayout(getContext());
        ahdxcNestedFrameLayout.setTabFragmentProvider(new AHDXCNestedTabFrameLayout.AbsTabFragmentProvider() {
            @Override
            public FragmentActivity getFragmentActivity() {
                return getActivity();
            }
        });
        ahdxcNestedFrameLayout.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
            @Override
            public JSONObject getExtensions(String requestType) {
                // Delegates to getRequestExtensions, which merges location, session and route
                // fields with provider overrides.
                return getRequestExtensions(requestType);
            }

            @Override
            public String getMtopApi() {
                // Precedence: a non-empty provider API, then a non-empty route "mtopName", else
                // the default API.
                String api = MTOP_API_DEFAULT;
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopApi())) {
                    api = mMtopInfoProvider.getMtopApi();
                } else if (mParams != null) {
                    // 通路器入参传入的mtop配置参数
                    String routeMtopApi = mParams.getString("mtopName");
                    if (!TextUtils.isEmpty(routeMtopApi)) {
                        api = routeMtopApi;
                    }
                }
                return api;
            }

            @Override
            public String getMtopVersion() {
                // A provider version wins when non-empty; otherwise the route "mtopVersion" is
                // returned as is, with no empty check, so a route without that key yields null
                // rather than "1.0".
                String version = "1.0";
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopVersion())) {
                    version = mMtopInfoProvider.getMtopVersion();
                } else if (mParams != null) {
                    // 通路器入参传入的mtop配置参数
                    version = mParams.getString("mtopVersion");
                }
                return version;
            }

            @Override
            public boolean getNeedLogin() {
                // A non-null provider decides alone, even if the route sets "mtopUseAuth". Without
                // one, the match is exact, so "TRUE" or "1" mean no login.
                if (mMtopInfoProvider != null) {
                    return mMtopInfoProvider.getNeedLogin();
                } else if (mParams != null) {
                    // 通路器入参配置参数true代表需要登陆，其他值代表不需要登陆
                    return "true".equals(mParams.getString("mtopUseAuth"));
                }
                return super.getNeedLogin();
            }

            @Override
            public String getSenceName() {
                return mSceneName;
            }
        });
        // Passes whatever listener was set before view creation; later calls to
        // setDXCEventListener reach the layout directly.
        ahdxcNestedFrameLayout.setDxcEventListener(mDXCEventListener);
        mRootView.addView(ahdxcNestedFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 调用dxc容器的进行布局渲染
        ahdxcNestedFrameLayout.initView(getLifecycle());
        ahdxcNestedFrameLayout.initData();
    }

    private JSONObject getRequestExtensions(String requestType) {
        // A new session id is made only for init and refresh requests, so other request types
        // (such as paging) reuse the current session's id.
        if (Constants.DataProviderStatus.STATUS_REFRESH.equals(requestType) || Constants.DataProviderStatus.STATUS_INIT.equals(requestType)) {
            mSessionId = UUID.randomUUID().toString();
        }
        JSONObject extensions = new JSONObject();

        // 通用信息，定位
        extensions.put("cityCode", AHLocationUtil.getSelectedCityCode());
        extensions.put("cityName", AHLocationUtil.getSelectedCityName());
        extensions.put("longitude", AHLocationUtil.getLongitude());
        extensions.put("latitude", AHLocationUtil.getLatitude());

        // 请求标识符
        extensions.put("sessionId", mSessionId);

        // 页面路由参数
        if (mParams != null) {
            // Route fields are copied except reserved router keys in
            // AHDXConstants.RouteKey.KEY_LIST. A route field named like a location key, for
            // example "cityCode", replaces the location value put above.
            for (String key : mParams.keySet()) {
                // 过滤掉路由器中的特殊字段
                if (AHDXConstants.RouteKey.KEY_LIST.contains(key)) {
                    continue;
                }
                extensions.put(key, mParams.get(key));
            }
        }

        // 业务方自定义的参数，同名字段会覆盖以上字段
        if (mMtopInfoProvider != null) {
            // Applied last, so provider values win: if it returns {"cityCode":"X"}, the request
            // sends "X" whatever the location utility or the route supplied.
            JSONObject jsonObject = mMtopInfoProvider.getExtensions(requestType);
            if (jsonObject != null) {
                for (String key : jsonObject.keySet()) {
                    extensions.put(key, jsonObject.get(key));
                }
            }
        }
        return extensions;
    }

    private void initParams() {
        Bundle args = getArguments();
        if (args != null) {
            try {
                // A failed cast or read is only printed, leaving mParams null, so title and
                // request settings fall back to their defaults.
                mParams = (JSONObject) args.getSerializable(EXTRA_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mParams != null) {
            mSceneName = mParams.getString("sceneType"); //场景名称
            // 业务方覆盖场景参数
            if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getSenceName())) {
                mSceneName = mMtopInfoProvider.getSenceName();
            }
        }
    }

    private void initTitleBar() {
        int statusBarHeight = AHUtils.getStatusBarHeight(getContext());
        mTitleLayout = findViewById(R.id.ah_common_dxc_fragment_title_layout);
        // Top padding equal to the status bar height keeps the title content below a transparent
        // status bar.
        mTitleLayout.setPadding(0, statusBarHeight, 0, 0);
        mTitleText = (TextView) findViewById(R.id.ah_common_dxc_fragment_title_text);
        mTitleBackImageView = findViewById(R.id.ah_common_dxc_fragment_title_back);

        // 设置title显示隐藏
        if (shouldShowTitleBar()) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }

        // 标题
        String title = "";
        // A title config replaces the route "title" entirely, even when it returns an empty name.
        if (mDefaultTitleConfig != null) {
            title = mDefaultTitleConfig.getTitleName();
        } else if (mParams != null) {
            title = mParams.getString("title");
        }
        mTitleText.setText(title);

        // title返回按钮是否展示
        boolean enableTitleBack = true;
        if (mDefaultTitleConfig != null) {
            enableTitleBack = mDefaultTitleConfig.enableTitleBack();
        } else if (mParams != null) {
            String enableTitleBackString = mParams.getString("enableTitleBack");
            // Parsed by DXDataUtils.safeParseBoolean with false as its fallback argument. The
            // initial true only applies when neither a config nor params exist.
            enableTitleBack = DXDataUtils.safeParseBoolean(enableTitleBackString, false);
        }
        if (enableTitleBack) {
            mTitleBackImageView.setVisibility(View.VISIBLE);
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

    private boolean shouldShowTitleBar() {
        try {
            // 优先信任自定义的Title配置项，如果没有自定义的，就使用参数字段
            if (mDefaultTitleConfig != null) {
                return mDefaultTitleConfig.showDefaultTitle();
            }
            // With route params the bar shows only when "hideTopBar" is exactly "0". A missing
            // field or null params hide it; the true below is reached only if an exception is
            // caught.
            return null != mParams && "0".equals(mParams.getString("hideTopBar"));
        } catch (Exception e) {
            AHLog.Loge(TAG, "shouldShowTitleBar|" + e.toString());
        }

        // 默认返回true，展示title
        return true;
    }

    public void setDXCEventListener(DXCEventListener dxcEventListener) {
        // Null is ignored, so an existing listener cannot be cleared through this method.
        if (dxcEventListener == null) {
            return;
        }
        mDXCEventListener = dxcEventListener;
        if (ahdxcNestedFrameLayout != null) {
            ahdxcNestedFrameLayout.setDxcEventListener(dxcEventListener);
        }
    }

    /**
     * 配置mtop请求补充信息提供者
     */
    public void setMtopInfoProvider(AHDXCFrameLayout.IMtopInfoProvider mtopInfoProvider) {
        // Null is ignored; must be called before onCreate for the scene override and before
        // onCreateView for the request provider to see it.
        if (mtopInfoProvider == null) {
            return;
        }
        mMtopInfoProvider = mtopInfoProvider;
    }

    /**
     * 配置默认的标题栏显示逻辑，优先使用该配置
     */
    public void setDefaultTitleConfig(IDefaultTitleConfig defaultTitleConfig) {
        // Null is ignored; read only in initTitleBar, so it must be set before the view is first
        // created.
        if (defaultTitleConfig == null) {
            return;
        }
        mDefaultTitleConfig = defaultTitleConfig;
    }
}
