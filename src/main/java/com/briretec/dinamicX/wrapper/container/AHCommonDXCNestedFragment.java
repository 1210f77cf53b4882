/*
 * Fragment that shows a nested DinamicX container below an optional title bar and feeds it request
 * settings. Params travel through the arguments Bundle: the constructor stores them and onCreate
 * reads them back into mParams. onCreateView inflates the layout once and, through init, builds
 * the title bar and an AHDXCNestedFrameLayout with two request-info providers, one for the main
 * request and one for child requests. Both providers read mParams, the optional external
 * mMtopInfoProvider and the shared session id at call time. The setters ignore null and must run
 * before onCreateView to shape the title bar.
 */
package com.briretec.dinamicX.wrapper.container;

import android.app.Activity;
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
import com.briretec.ahdxcontainer.api.DXCEventListener;
import com.briretec.ahdxcontainer.utils.Constants;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.ahdxcontainer.view.AHDXCNestedFrameLayout;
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

public class AHCommonDXCNestedFragment extends AHBaseFragment {

    /**
     * Bundle key under which the constructor stores params and initParams reads them back.
     */
    protected final static String EXTRA_DATA = "data";

    private static final String TAG = "CommunityContainerFragment";

    /**
     * Main request API used when neither the external provider nor the mtopName param gives a
     * non-empty one.
     */
    private static final String MTOP_API_DEFAULT = "mtop.briretec.mobile.app.card.getCommonData";

    protected JSONObject mParams;

    protected DXCEventListener mDXCEventListener;

    protected String mSceneName;
    /**
     * Shared by the main and child providers; replaced only on init or refresh events, and null
     * until the first of those.
     */
    protected String mSessionId;

    protected View mContentView;

    protected View mTitleLayout;
    private View mTitleBackImageView;
    private TextView mTitleText;

    protected AHDXCNestedFrameLayout ahdxcNestedFrameLayout;

    protected IDefaultTitleConfig mDefaultTitleConfig;

    protected AHDXCFrameLayout.IMtopInfoProvider mMtopInfoProvider;

    /**
     * Needed by the framework to recreate the fragment; the params then come back from the saved
     * arguments, not from the other constructor.
     */
    public AHCommonDXCNestedFragment() {
    }

    public AHCommonDXCNestedFragment(JSONObject params) {
        AHLog.Logd(TAG, "AHComonDXContainerFragment: 创建Fragment:");
        if (params == null) {
            params = new JSONObject();
        }
        // The value set here is overwritten in initParams whenever the arguments yield params.
        mSceneName = JsonUtils.safeGetValue(params, "sceneType", "");
        Bundle bundle = new Bundle();
        // Params go into the arguments so they survive recreation of the fragment.
        bundle.putSerializable(EXTRA_DATA, params);
        setArguments(bundle);
    }

    private JSONObject getRequestExtensions(String event) {
        // A new session id starts on init or refresh; any other event keeps the current one, so
        // its requests share that session.
        if (Constants.DataProviderStatus.STATUS_REFRESH.equals(event) || Constants.DataProviderStatus.STATUS_INIT.equals(event)) {
            mSessionId = UUID.randomUUID().toString();
        }
        // Keys are put in the order location, session, params, provider extensions, and a later
        // put replaces an earlier one: e.g. a cityCode param replaces the location city code, and
        // a provider's cityCode replaces both.
        JSONObject requestExters = new JSONObject();
        requestExters.put("cityCode", AHLocationUtil.getSelectedCityCode());
        requestExters.put("cityName", AHLocationUtil.getSelectedCityName());
        requestExters.put("longitude", AHLocationUtil.getLongitude());
        requestExters.put("latitude", AHLocationUtil.getLatitude());
        requestExters.put("sessionId", mSessionId);
        if (mParams != null) {
            for (String key : mParams.keySet()) {
                // Keys in RouteKey.KEY_LIST are skipped, so they are not sent as request fields.
                if (AHDXConstants.RouteKey.KEY_LIST.contains(key)) {
                    continue;
                }
                requestExters.put(key, mParams.get(key));
            }
        }
        if (mMtopInfoProvider != null) {
            JSONObject extrensions = mMtopInfoProvider.getExtensions(event);
            if (extrensions != null) {
                for (String key : extrensions.keySet()) {
                    requestExters.put(key, extrensions.get(key));
                }
            }
        }
        return requestExters;
    }

    private void initTitleBar() {
        // The title layout is padded by the status bar height so its content sits below the status
        // bar when the window draws under it.
        int statusHeight = AHUtils.getStatusBarHeight(getContext());
        mTitleLayout = findViewById(R.id.ah_common_dxc_fragment_title_layout);
        mTitleLayout.setPadding(0, statusHeight, 0, 0);
        mTitleText = (TextView) findViewById(R.id.ah_common_dxc_fragment_title_text);
        mTitleBackImageView = findViewById(R.id.ah_common_dxc_fragment_title_back);
        // Visibility is decided once here; later changes to params or the title config do not
        // update it.
        if (shouldShowTitleBar()) {
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.GONE);
        }
        String title;
        if (mDefaultTitleConfig != null) {
            title = mDefaultTitleConfig.getTitleName();
        } else {
            // Without a title config the title comes from the title param, which is null when
            // absent; with neither, the text is empty.
            title = mParams != null ? mParams.getString("title") : "";
        }
        mTitleText.setText(title);
        // Priority: title config, then the enableTitleBack param parsed with false as default,
        // then true when there are no params; the hosting activities default this param to "true".
        boolean enableTitleBack = mDefaultTitleConfig != null
                ? mDefaultTitleConfig.enableTitleBack()
                : mParams != null
                        ? DXDataUtils.safeParseBoolean(mParams.getString("enableTitleBack"), false)
                        : true;
        if (enableTitleBack) {
            mTitleBackImageView.setVisibility(View.VISIBLE);
            mTitleBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the hosting activity; the null check covers clicks after the
                    // fragment lost its activity.
                    Activity activity = getActivity();
                    if (activity != null) {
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
            if (mDefaultTitleConfig != null) {
                return mDefaultTitleConfig.showDefaultTitle();
            }
            // Without a config the bar shows only when hideTopBar is exactly "0"; a missing key or
            // any other value hides it, and any exception falls back to showing it.
            return mParams != null && "0".equals(mParams.getString("hideTopBar"));
        } catch (Exception e) {
            AHLog.Loge(TAG, "shouldShowTitleBar|" + e.toString());
            return true;
        }
    }

    @Override
    public View findViewById(int id) {
        // Looks only inside the fragment's own inflated view, so it returns null until
        // onCreateView has set mContentView; init and initTitleBar rely on running after that.
        View result = null;
        if (mContentView != null) {
            result = mContentView.findViewById(id);
        }
        return result;
    }

    public boolean isSafe() {
        // True only while the fragment is added, not being removed or detached, has an activity
        // and has a view.
        return !isRemoving() && getActivity() != null && !isDetached() && isAdded() && getView() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, since init and its providers read mParams and mSceneName.
        initParams();
        AHLog.Logd(TAG, "AHComonDXContainerFragment: mSceneName:" + mSceneName);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AHLog.Logd(TAG, "CommunityContainerFragment: onCreateView");

        // The content view is inflated and initialized once and reused when the view is recreated,
        // keeping the container and its loaded data.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.ah_comon_dxc_fragment,container, false);
            init();
        } else {
            // A reused view may still sit in the old container; it is detached first because a
            // View cannot be added to a second parent.
            ViewParent parent = mContentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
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

    private void init() {
        // Needs mContentView to be inflated already, since both this lookup and initTitleBar go
        // through findViewById.
        FrameLayout rootView = (FrameLayout) findViewById(R.id.ah_common_dxc_fragment_container_root);
        initTitleBar();
        ahdxcNestedFrameLayout = new AHDXCNestedFrameLayout(getContext());
        ahdxcNestedFrameLayout.setMtopInfoProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
            @Override
            public JSONObject getExtensions(String event) {
                return getRequestExtensions(event);
            }

            @Override
            public String getMtopApi() {
                // API priority: non-empty provider value, then non-empty mtopName param, then
                // MTOP_API_DEFAULT.
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopApi())) {
                    return mMtopInfoProvider.getMtopApi();
                } else if (mParams != null) {
                    String mMtoName = mParams.getString("mtopName");
                    if (!TextUtils.isEmpty(mMtoName)) {
                        return mMtoName;
                    }
                }
                return MTOP_API_DEFAULT;
            }

            @Override
            public String getMtopVersion() {
                // Version priority: non-empty provider value, then the mtopVersion param as it is;
                // "1.0" is returned only when mParams is null.
                if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getMtopVersion())) {
                    return mMtopInfoProvider.getMtopVersion();
                } else if (mParams != null) {
                    return mParams.getString("mtopVersion");
                }
                return "1.0";
            }

            @Override
            public String getSenceName() {
                // Read at call time, so it reflects the value initParams settled on.
                return mSceneName;
            }

            @Override
            public boolean getNeedLogin() {
                // The provider decides if present, else the mtopUseAuth param must equal "true",
                // else the base provider's default applies.
                if (mMtopInfoProvider != null) {
                    return mMtopInfoProvider.getNeedLogin();
                } else if (mParams != null) {
                    return "true".equals(mParams.getString("mtopUseAuth"));
                }
                return super.getNeedLogin();
            }
        });

        /*
         *  子 mtop 数据  info
         */
        ahdxcNestedFrameLayout.setNestedChildMtopProvider(new AHDXCFrameLayout.AbsMtopInfoProvider() {
            @Override
            public JSONObject getExtensions (String event){
                // Child requests use the same extensions builder, so they share the session id and
                // location fields of the main request.
                return getRequestExtensions(event);
            }

            @Override
            public String getMtopApi() {
                // Child API and scene come only from params (childMtopName, childSceneType), never
                // from the external provider, with an empty string when absent.
                return JsonUtils.safeGetValueV2(mParams, "childMtopName", String.class, "");
            }

            @Override
            public String getMtopVersion() {
                String version = JsonUtils.safeGetValueV2(mParams, "childMtopVersion", String.class, "");
                // A missing or empty childMtopVersion becomes "1.0".
                return TextUtils.isEmpty(version) ? "1.0" : version;
            }

            @Override
            public String getSenceName() {
                return JsonUtils.safeGetValueV2(mParams, "childSceneType", String.class, "");
            }

            @Override
            public boolean getNeedLogin() {
                // Same login rule as the main provider.
                if (mMtopInfoProvider != null) {
                    return mMtopInfoProvider.getNeedLogin();
                } else if (mParams != null) {
                    return "true".equals(mParams.getString("mtopUseAuth"));
                }
                return super.getNeedLogin();
            }
        });

        // mDXCEventListener may still be null here; setDXCEventListener forwards a later listener
        // once the layout exists.
        ahdxcNestedFrameLayout.setDxcEventListener(mDXCEventListener);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(ahdxcNestedFrameLayout, containerParams);
        // Both providers and the listener are set before initView and initData, so the first
        // request already uses them.
        ahdxcNestedFrameLayout.initView(getLifecycle());
        ahdxcNestedFrameLayout.initData();
    }

    private void initParams() {
        Bundle agruments = getArguments();
        if (agruments != null) {
            try {
                // A failed read or cast is logged and leaves mParams null, and then mSceneName
                // keeps whatever the constructor set.
                mParams = (JSONObject)agruments.getSerializable(EXTRA_DATA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mParams != null) {
            mSceneName = mParams.getString("sceneType");
            // A non-empty scene name from the external provider overrides sceneType; it is read
            // only here, so the provider must be set before onCreate to count.
            if (mMtopInfoProvider != null && !TextUtils.isEmpty(mMtopInfoProvider.getSenceName())) {
                mSceneName = mMtopInfoProvider.getSenceName();
            }
        }
    }

    public void setDXCEventListener(DXCEventListener dxcEventListener) {
        // Null is ignored, so a listener cannot be cleared through this method.
        if (dxcEventListener == null) {
            return;
        }
        mDXCEventListener = dxcEventListener;
        // Before init the listener is only stored; init then hands it to the layout.
        if (ahdxcNestedFrameLayout != null) {
            ahdxcNestedFrameLayout.setDxcEventListener(dxcEventListener);
        }
    }

    /**
     * 配置是否显示标题栏
     */
    public void setDefaultTitleConfig(IDefaultTitleConfig defaultTitleConfig) {
        // Null is ignored; the config is read only when the title bar is built in init, so it must
        // be set before onCreateView.
        if (defaultTitleConfig == null) {
            return;
        }
        mDefaultTitleConfig = defaultTitleConfig;
    }

    /**
     * 数据请求信息
     */
    public void setMtopInfoProvider(AHDXCFrameLayout.IMtopInfoProvider mtopInfoProvider) {
        // Null is ignored; the main and child providers query this one on every call, but the
        // scene name override is taken only in initParams.
        if (mtopInfoProvider == null) {
            return;
        }
        mMtopInfoProvider = mtopInfoProvider;
    }
}
