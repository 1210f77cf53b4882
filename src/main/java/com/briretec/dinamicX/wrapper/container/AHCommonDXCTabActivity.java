/*
 * Routed activity that fills its window with an AHCommonDXCTabFragment. It draws behind the system
 * bars with a transparent status bar. It builds params from two defaults overlaid by every intent
 * extra. It creates the fragment with the title config and request-info provider returned by its
 * getters, then commits it into the layout root. getspm and getEvct report the extras' page
 * tracking values, or the base activity's when those are empty.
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

@Route(path = "/dx/tabDinamicContainer")
public class AHCommonDXCTabActivity extends AHBaseActivity {

    public static final int DEFAULT_SYSTEM_UI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    private JSONObject params;
    private String pageSpm;
    private String pageEvct;

    private void configureStatusBarForFullscreenFlutterExperience() {
        // Must come before super.onCreate and setContentView, since window features can only be
        // requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        int version = Build.VERSION.SDK_INT;
        int statusColor = Color.TRANSPARENT;
        int uiOptions = DEFAULT_SYSTEM_UI;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // From API 26 the navigation bar is made white with dark icons; below that only the status
        // bar gets the light flag.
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

        // Replacing rather than adding means a fragment restored by super.onCreate is swapped for
        // a new one built from the current intent; the commit is allowed even if state is already
        // saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.ah_common_dxc_activity_root,
                        getFragmentInstance(params)
                )
                .commitAllowingStateLoss();
    }

    /**
     * Both getters return null, and their results go straight to the fragment's setters in
     * getFragmentInstance.
     */
    public IDefaultTitleConfig getDefaultTitleConfig() {
        return null;
    }

    public AHDXCFrameLayout.IMtopInfoProvider getMtopInfoProvider() {
        return null;
    }

    private void initData() {
        params = new JSONObject();
        // Set before the copy loop so that matching extras override them, e.g. enableTitleBack
        // "false" replaces "true"; with no intent or extras only these two remain.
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
        pageSpm = extras.getString("dxSpm");
        if (TextUtils.isEmpty(pageSpm)) {
            pageSpm = extras.getString("spm");
        }
        // Falls back from dxEvct to evct, as from dxSpm to spm above, whenever the first is
        // missing, empty or not a String.
        pageEvct = extras.getString("dxEvct");
        if (TextUtils.isEmpty(pageEvct)) {
            pageEvct = extras.getString("evct");
        }
    }

    public Fragment getFragmentInstance(JSONObject params) {
        AHCommonDXCTabFragment fragment = new AHCommonDXCTabFragment(params);
        fragment.setMtopInfoProvider(getMtopInfoProvider());
        fragment.setDefaultTitleConfig(getDefaultTitleConfig());
        return fragment;
    }

    @Override
    public String getspm() {
        // Only a non-empty pageSpm is used; otherwise the base activity supplies the value, and
        // getEvct does the same with pageEvct.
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
