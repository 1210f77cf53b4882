/*
 * Opens a manifest URL passed as the "url" extra, reached through the route "/pha/openUrl".
 * onCreate first sets a transparent status bar whose icon colour follows night mode. startPHA may
 * then block for the web kernel. If the kernel is still not ready, it opens a plain page and
 * finishes. Otherwise it starts the manifest request and hosts a PHAFragment that carries the URL,
 * the start time and the request hash.
 */
package com.uc.alijkwebview.pha;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.extra.uc.WVCoreSettings;
import android.taobao.windvane.webview.CoreEventCallback;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.taobao.pha.core.manifest.ManifestManager;
import com.taobao.pha.core.ui.fragment.AppFragment;
import com.uc.alijkwebview.R;
import com.uc.alijkwebview.common.BaseBrowsActivity;
import com.uc.alijkwebview.common.WebViewNightMode;
import com.uc.alijkwebview.taobao.utils.UrlRouterManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@Route(path = "/pha/openUrl")
public class PHAActivity extends BaseBrowsActivity {

    private String mUrl;

    /**
     * Set only when the plain-page fallback was opened; startPHA then finishes this activity
     * instead of building the fragment.
     */
    private boolean mFallbackOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pha);

        Window window = getWindow();
        // 沉浸式状态栏
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean isTestNightMode = WebViewNightMode.isNightMode(this);
        // The layout extends under the status bar. LIGHT_STATUS_BAR is added only in day mode,
        // which gives dark icons.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if(!isTestNightMode) {
            flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flag);

        WebViewNightMode.debugResNight(this);

        // Without extras, or with an empty url, only the layout is shown and no fragment is
        // created.
        if (getIntent().getExtras() != null) {
            mUrl = getIntent().getExtras().getString("url");
            if (!TextUtils.isEmpty(mUrl)) {
                startPHA(Uri.parse(mUrl));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 等待 UC 内核就绪，最多等待5秒；超时仍未就绪则改用普通页面打开
     */
    private void ensureWVUCPrepared() {
        // The callback is registered and waited on only when the SDK or the kernel is not ready
        // yet.
        if (!WindVaneSDK.isInitialized() || !WVCore.getInstance().isUCSupport()) {
            final CountDownLatch latch = new CountDownLatch(1);
            WVCoreSettings.getInstance().setCoreEventCallback(new CoreEventCallback() {
                @Override
                public void onCoreSwitch() {
                    super.onCoreSwitch();
                }

                @Override
                public void onUCCorePrepared() {
                    super.onUCCorePrepared();
                    // Counting down ends the wait as soon as the kernel reports ready, before the
                    // timeout.
                    latch.countDown();
                }
            });
            try {
                // 超时等待内核初始化
                latch.await(5000, TimeUnit.MILLISECONDS);
                // 关键点，如果UC初始化超时，进行容灾
                if (!WindVaneSDK.isInitialized() || !WVCore.getInstance().isUCSupport()) {
                    UrlRouterManager.openUrl(this, mUrl);
                    mFallbackOpened = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void startPHA(@NonNull Uri manifestUri) {
        // 初始化工作移交到Fragment内，并传递进去耗时埋点UT
        long startPHAMillis = SystemClock.uptimeMillis();

        ensureWVUCPrepared();
        if (mFallbackOpened) {
            finish();
            return;
        }

        // The manifest request starts here. Its hash is handed through the arguments to the
        // fragment, which passes it to its AppController.
        int hashCode = ManifestManager.instance().startRequestManifest(manifestUri);

        Bundle bundle = new Bundle();
        bundle.putString("manifestUrl", manifestUri.toString());
        bundle.putLong("pha_timestamp", startPHAMillis);
        bundle.putInt("manifest_uri_hashcode", hashCode);
        Fragment fragment = Fragment.instantiate(this, PHAFragment.class.getName(), bundle);

        // Replaces whatever is in the container without adding a back-stack entry.
        // commitAllowingStateLoss lets it run even after state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pha_app_container, fragment, AppFragment.class.getName())
                .commitAllowingStateLoss();
    }


}
