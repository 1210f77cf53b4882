/*
 * Full-screen activity that builds a parameter JSON from its launch intent extras and shows it in
 * an AHComonDXCFragment placed in its root container. Subclasses can replace the fragment or
 * supply the mtop provider and title config handed to it. The dxSpm/dxEvct extras, falling back to
 * spm/evct, override the tracking values reported to the base activity.
 */
package com.briretec.dinamicX.wrapper.container;

import android.content.Intent;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.client.base.AHBaseActivity;
import com.briretec.dinamicX.common.container.api.IDefaultTitleConfig;
import com.briretec.dinamicX.wrapper.R;

public class AHComonDXCActivity extends AHBaseActivity {
    public static final int DEFAULT_SYSTEM_UI = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private JSONObject params;
    private String pageSpm;
    private String pageEvct;

    /**
     * Runs before super.onCreate and setContentView, because a window feature must be requested
     * before content is set. The window draws behind a transparent status bar with a stable
     * full-screen layout.
     */
    private void configureStatusBarForFullscreenFlutterExperience() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;

        // Draw the status bar with no background for an edge-to-edge layout.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int systemUiVisibility = DEFAULT_SYSTEM_UI;

        // Light navigation bar flags need API 26 or higher, so older devices keep the default bar.
        if (sdk >= 26) {
            // Light navigation bar on API 26 and above.
            window.setNavigationBarColor(Color.WHITE);
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }

        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(systemUiVisibility | 1 << 13);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        configureStatusBarForFullscreenFlutterExperience();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_comon_dxc_activity);
        initData();
        // commitAllowingStateLoss does not throw if the state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ah_common_dxc_activity_root, getFragmentInstance(params))
                .commitAllowingStateLoss();
    }

    private void initData() {
        // 默认字段，可被intent中的同名字段覆盖
        params = new JSONObject();
        // Defaults that show the title bar and back button; any intent extra with the same key
        // replaces them, since extras are copied afterwards.
        params.put("enableTitleBack", "true");
        params.put("hideTopBar", "0");

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // Every extra is copied unfiltered, so the fragment's route params hold all launch extras.
        for (String key : extras.keySet()) {
            params.put(key, extras.get(key));
        }
        // The "dx"-prefixed key wins; the plain key is used only when it is missing or empty.
        pageSpm = extras.getString("dxSpm");
        if (TextUtils.isEmpty(pageSpm)) {
            pageSpm = extras.getString("spm");
        }

        pageEvct = extras.getString("dxEvct");
        if (TextUtils.isEmpty(pageEvct)) {
            pageEvct = extras.getString("evct");
        }
    }

    /**
     * 创建页面Fragment，子类可覆盖
     */
    public Fragment getFragmentInstance(JSONObject params) {
        AHComonDXCFragment fragment = new AHComonDXCFragment(params);
        fragment.setMtopInfoProvider(getMtopInfoProvider());
        fragment.setDefaultTitleConfig(getDefaultTitleConfig());
        return fragment;
    }

    /**
     * mtop请求补充信息提供者，子类可覆盖
     */
    public AHDXCFrameLayout.IMtopInfoProvider getMtopInfoProvider() {
        // Default null; the fragment's setter ignores it, so the fragment's defaults and route
        // fields apply.
        return null;
    }

    /**
     * 默认标题栏配置，优先级最高，子类可覆盖
     */
    public IDefaultTitleConfig getDefaultTitleConfig() {
        return null;
    }

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    @Override
    public String getspm() {
        // Falls back to the base activity's value when neither spm extra was non-empty.
        if (!TextUtils.isEmpty(pageSpm)) {
            return pageSpm;
        }
        return super.getspm();
    }

    @Override
    public String getEvct() {
        if (!TextUtils.isEmpty(pageEvct)) {
            return pageEvct;
        }
        return super.getEvct();
    }
}
