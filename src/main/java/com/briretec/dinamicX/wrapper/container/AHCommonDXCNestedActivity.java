/*
 * Routed activity that hosts an AHCommonDXCNestedFragment across the whole window. onCreate sets a
 * transparent status bar and lets the window draw behind the system bars, then inflates its
 * layout. It then copies the intent extras over two defaults into params. It passes params to the
 * fragment, together with the title config and request-info provider returned by the two getters.
 * The spm and evct read from the extras serve getspm and getEvct, which fall back to the base
 * activity when they are empty.
 */
package com.briretec.dinamicX.wrapper.container;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.view.AHDXCFrameLayout;
import com.briretec.client.base.AHBaseActivity;
import com.briretec.dinamicX.common.container.api.IDefaultTitleConfig;
import com.briretec.dinamicX.wrapper.R;

@Route(path = "/dx/nestedDinamicContainer")
public class AHCommonDXCNestedActivity extends AHBaseActivity {

    public static final int DEFAULT_SYSTEM_UI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private JSONObject params;
    private String pageSpm;
    private String pageEvct;

    private void configureStatusBarForFullscreenFlutterExperience() {
        // Window features must be requested before any content is set, which is why this runs
        // ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int version = Build.VERSION.SDK_INT;
        int statusColor = Color.TRANSPARENT;
        int uiOptions = DEFAULT_SYSTEM_UI;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The light navigation bar flag exists only from API 26, so older versions get just the
        // light status bar flag and keep their navigation bar color.
        if (version >= Build.VERSION_CODES.O) {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.setNavigationBarColor(Color.WHITE);
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.setStatusBarColor(statusColor);
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        configureStatusBarForFullscreenFlutterExperience();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah_comon_dxc_activity);
        initData();

        // replace removes whatever fragment the container holds, including one restored after
        // recreation, so a fresh fragment built from the current intent is installed;
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.ah_common_dxc_activity_root,
                        getFragmentInstance(params)
                )
                .commitAllowingStateLoss();
    }

    /**
     * Returns null here; the fragment's setters ignore null, so the fragment then takes its title
     * and request settings from params.
     */
    public IDefaultTitleConfig getDefaultTitleConfig() {
        return null;
    }

    public AHDXCFrameLayout.IMtopInfoProvider getMtopInfoProvider() {
        return null;
    }

    private void initData() {
        params = new JSONObject();
        // Defaults go in first so that extras with the same key overwrite them; e.g. an extra
        // hideTopBar of "1" replaces "0". With no intent or extras only these two keys remain.
        params.put("enableTitleBack", "true");
        params.put("hideTopBar", "0");
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            params.put(key, extras.get(key));
        }
        // dxSpm wins over spm; Bundle.getString yields null when the key is missing or not a
        // String, which triggers the fallback.
        pageSpm = extras.getString("dxSpm");
        if (TextUtils.isEmpty(pageSpm)) {
            pageSpm = extras.getString("spm");
        }
        pageEvct = extras.getString("dxEvct");
        if (TextUtils.isEmpty(pageEvct)) {
            pageEvct = extras.getString("evct");
        }
    }

    public Fragment getFragmentInstance(JSONObject params) {
        AHCommonDXCNestedFragment fragment = new AHCommonDXCNestedFragment(params);
        fragment.setMtopInfoProvider(getMtopInfoProvider());
        fragment.setDefaultTitleConfig(getDefaultTitleConfig());
        return fragment;
    }

    @Override
    public String getspm() {
        // An empty or null pageSpm defers to the base activity's value; getEvct below follows the
        // same rule.
        if (!TextUtils.isEmpty(pageSpm)) {
            return pageSpm;
        }
        return super.getspm();
    }

    @Override
    public boolean isExposureEnabled() {
        return true;
    }

    @Override
    public String getEvct() {
        if (!TextUtils.isEmpty(pageEvct)) {
            return pageEvct;
        }
        return super.getEvct();
    }
}
