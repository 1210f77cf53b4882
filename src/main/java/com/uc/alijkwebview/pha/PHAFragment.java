/*
 * Hosts a manifest-driven app inside a child container. onCreate reads the manifest URL, request
 * hash and navigation start time from the arguments. It then builds an IFragmentHost, which
 * reports zero bar heights, hides the native navigation bar and trusts only URLs accepted by
 * JKWebUtil. It creates an AppController, and later lifecycle events are forwarded to it. When the
 * controller downgrades, the URL is reopened as an ordinary page and the activity finishes.
 */
package com.uc.alijkwebview.pha;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.briretec.client.base.AHBaseFragment;
import com.taobao.pha.core.PHAContainerType;
import com.taobao.pha.core.controller.AppController;
import com.taobao.pha.core.controller.IFragmentHost;
import com.taobao.pha.core.utils.LogUtils;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.taobao.utils.JKWebUtil;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;

public class PHAFragment extends AHBaseFragment {

    private AppController appController;
    // 小程序 manifest 地址
    private String mManifestUrl;

    // 导航开始时间
    private long mNavStartTime;

    // 小程序manifest地址hashCode
    private int mUriHashCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mManifestUrl = getArguments().getString("manifestUrl");
            mUriHashCode = getArguments().getInt("manifest_uri_hashcode");
            mNavStartTime = getArguments().getLong("pha_timestamp");
        }

        // Without a manifest URL no controller is created, and every lifecycle forward below is
        // skipped by its null check.
        if (mManifestUrl == null) {
            return ;
        }
        IFragmentHost fragmentHost = new IFragmentHost() {

            @Override
            public boolean attachToHost(Fragment fragment) {
                // commitNow attaches the child fragment synchronously, so it is in place before
                // attachToHost returns true.
                FragmentManager childFragmentManager = getChildFragmentManager();
                if (null != childFragmentManager) {
                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.pha_fragment_host, fragment, "AppFragment")
                            .commitNowAllowingStateLoss();
                }
                return true;
            }

            @Override
            public int getStatusBarHeight() {
                return 0;
            }

            @Override
            public int getNotchHeight() {
                return 0;
            }

            @Override
            public int getNavigationBarHeight() {
                return 0;
            }

            @Override
            public boolean isFragment() {
                return true;
            }

            @Override
            public boolean isImmersiveStatus() {
                return false;
            }

            @Override
            public boolean isTrustedUrl(@NonNull String url) {
                // Whether a URL counts as trusted is decided entirely by JKWebUtil.isJKUrl.
                return JKWebUtil.isJKUrl(url);
            }

            @Override
            public boolean isNavigationBarHidden() {
                return true;
            }

            @Override
            public boolean back() {
                // Back closes the whole activity, not just this fragment.
                getActivity().finish();
                return true;
            }

            @Override
            public boolean downgrade(@NonNull Uri uri, Boolean isDegrade) {
                LogUtils.loge("PHAFragment", "pha downgraded.");
                if (getActivity() != null) {
                    // Example: a URI with disableNav=YES has hideTopBar=1 appended before it is
                    // opened, while other URIs open unchanged. A null URI opens nothing but the
                    // activity still finishes.
                    if (uri !=null && "YES".equals(uri.getQueryParameter("disableNav"))) {
                        // 隐藏原生导航栏
                        Uri urlUri = uri.buildUpon().appendQueryParameter("hideTopBar", "1").build();
                        UrlRouterManager.openUrl(getActivity(), urlUri.toString());
                    } else if (uri != null) {
                        UrlRouterManager.openUrl(getActivity(), uri.toString());
                    }
                    getActivity().finish();
                }
                // Returns false whether or not a page was opened.
                return false;
            }

            @Override
            public long getNavStartTime() {
                // Gives the controller the uptime captured by the activity before any kernel wait.
                return mNavStartTime;
            }
        };

        appController =
                new AppController(
                        getContext(),
                        mManifestUrl,
                        PHAContainerType.GENERIC,
                        fragmentHost,
                        mUriHashCode /* 可定义小程序的request Hash*/);

        appController.onCreate(savedInstanceState);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToHost needs a view with id pha_fragment_host inside this layout to replace into.
        return inflater.inflate(R.layout.fragment_pha, container, false);
    }

    @Override
    public void onDestroy() {
        // Every lifecycle forward is guarded because appController stays null when no manifest URL
        // was given.
        super.onDestroy();
        if (this.appController != null) {
            this.appController.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.appController != null) {
            this.appController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.appController != null) {
            this.appController.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.appController != null) {
            this.appController.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.appController != null) {
            this.appController.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
