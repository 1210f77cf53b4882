/*
 * Settings screen that sends every tap through one click handler, which opens a route, a web page,
 * an update check, the logout dialog or a hidden debug check. initView makes the activity the
 * listener for every row and fills in the version label. onResume refreshes the theme and
 * font-size labels, so choices made on pages opened from here show when the user comes back.
 * Tapping the background or the title ten times asks the server whether debug tools may appear,
 * and only a successful reply reveals them. The logout dialog controller is built on first use and
 * released in onDestroy.
 */
package com.briretec.aichat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.aichat.controller.LogoutBottomDialogController;
import com.briretec.aichat.module.DebugModel;
import com.briretec.inspect.theme.ThemeManager;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.utils.FontScaleManager;
import com.briretec.llm.assistant.main.utils.StatusBarUtil;
import com.briretec.llm.assistant.xupdate.XUpdate;
import com.briretec.router.core.AHRouter;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.activity.BaseTrackActivity;
import com.taobao.selvodor.utils.RoutUtils;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.uc.tinker.upgrade.util.SharedPreferencesUtil;

import java.util.HashMap;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 设置页
 */
@Route(path = "/main/setting")
public class SettingActivity extends BaseTrackActivity implements View.OnClickListener {
    /**
     * Number of taps on the root layout or toolbar title needed before the debug check is sent.
     */
    private final static int SHOW_LOG_LAYOUT_COUNT = 10;

    private TextView mThemeModeText;
    /**
     * Hidden container for the debug tools; only the success callback in checkDebugEnv makes it
     * visible.
     */
    private View mDebugTools;

    /**
     * Built on the first logout tap and reused after that, so it can still be null when onDestroy
     * runs.
     */
    private LogoutBottomDialogController mLogoutDialogController;
    private TextView mFontSizeModeText;
    /**
     * Counts taps toward SHOW_LOG_LAYOUT_COUNT; it goes back to zero each time the check is sent
     * and otherwise keeps its value while this activity instance lives.
     */
    private int logClickCount = 0;

    /**
     * Sends one debug request per call; an error leaves the tools hidden, so the user needs
     * another ten taps to try again.
     */
    private void checkDebugEnv(){
        DebugModel debugModel = new DebugModel();
        debugModel.requestDebug(new IRemoteBusinessRequestListener() {
            @Override
            public void onError(RemoteBusiness remoteBusiness, Object o, int i, MtopResponse mtopResponse) {
            }

            @Override
            public void onSuccess(RemoteBusiness remoteBusiness, Object o, int i, Object o2) {
                if(mDebugTools != null) {
                    // Nothing in this class hides the tools again, so they stay visible for the
                    // rest of this screen's life.
                    mDebugTools.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initView(){
        // The root layout and toolbar title both feed the hidden tap counter; the other rows
        // navigate or open dialogs.
        findViewById(R.id.settings_root_layout).setOnClickListener(this);
        findViewById(R.id.settings_toolbar_title).setOnClickListener(this);
        findViewById(R.id.settings_toolbar_back).setOnClickListener(this);
        findViewById(R.id.settings_personal_info_row).setOnClickListener(this);
        findViewById(R.id.settings_account_manager_row).setOnClickListener(this);
        findViewById(R.id.settings_theme_row).setOnClickListener(this);
        findViewById(R.id.settings_privacy_row).setOnClickListener(this);
        findViewById(R.id.settings_agreement_row).setOnClickListener(this);
        findViewById(R.id.settings_permission_row).setOnClickListener(this);
        findViewById(R.id.settings_feedback_row).setOnClickListener(this);
        findViewById(R.id.settings_version_row).setOnClickListener(this);
        findViewById(R.id.settings_logout_row).setOnClickListener(this);
        findViewById(R.id.settings_debug_row).setOnClickListener(this);
        findViewById(R.id.tv_algorithm_record).setOnClickListener(this);
        findViewById(R.id.tv_record_number).setOnClickListener(this);

        //字体设置
        findViewById(R.id.settings_font_size).setOnClickListener(this);

        // Shows the app version alone, or with the stored patch version added after a dot; for
        // example, version 1.2.0 and patch 3 give 1.2.0.3.
        TextView version = (TextView) findViewById(R.id.settings_version_no);
        String patchVersion = SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "");
        if(!TextUtils.isEmpty(patchVersion)){
            version.setText(String.format("%s.%s", GlobalConfig.getVersion(), SharedPreferencesUtil.getStringValue("tinkerpatch_effective_version", "")));
        } else {
            version.setText(GlobalConfig.getVersion());
        }
        // Kept in fields so the click handlers and onResume can reach them later; mDebugTools
        // starts with whatever visibility the layout gives it.
        mThemeModeText = findViewById(R.id.settings_theme_mode_text);
        mDebugTools = findViewById(R.id.settings_debug_tools);
        mFontSizeModeText = findViewById(R.id.settings_font_size_mode_text);
    }

    /**
     * Turns the current theme mode and font scale level into labels; it runs on every resume, so
     * the labels follow changes made on the theme and font-size pages.
     */
    private void updateThemeAndFontSizeModeText() {
        String modeText;
        // Returning early here when the theme label is missing also skips the font label update.
        if(mThemeModeText == null)return;
        int mode = ThemeManager.getMode();
        switch (mode) {
            case ThemeManager.MODE_LIGHT:
                modeText = "浅色模式";
                break;
            case ThemeManager.MODE_DARK:
                modeText = "暗黑模式";
                break;
            // Any mode other than light or dark shows the follow-system label.
            default:
                modeText = "跟随系统";
        }
        mThemeModeText.setText(modeText);

        //更新字体显示
        int level = FontScaleManager.INSTANCE.getLevel();
        String fontSizeText;
        // Level 1 shows larger and 2 shows extra large; 0 and any other value fall back to
        // standard.
        switch (level) {
            case 1:
                fontSizeText = "较大";
                break;
            case 2:
                fontSizeText = "超大";
                break;
            default:
                fontSizeText = "标准";
                break;
        }
        mFontSizeModeText.setText(fontSizeText);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id in one if-else chain; an id with no branch is ignored.
        int viewId = v.getId();
        if(viewId == R.id.settings_toolbar_back){
            finish();
        } else if(viewId == R.id.settings_personal_info_row){
            AHRouter.open(SettingActivity.this, "/main/personal_center");
        } else if(viewId == R.id.settings_account_manager_row){
            AHRouter.open(SettingActivity.this, "/main/account_manager");
        } else if(viewId == R.id.settings_theme_row){
            AHRouter.open(SettingActivity.this, "/main/theme");
        } else if(viewId == R.id.settings_version_row){
            // The isManual flag marks this check as started by the user; the update prompt then
            // opens at 80 percent of the width in the primary color.
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("isManual", true);
            XUpdate.newBuild(this)
                    .updateUrl("http")
                    .promptThemeColor(getResources().getColor(R.color.colorPrimary))
                    .params(params)
                    .promptWidthRatio(0.8f)
                    .update();
        } else if(viewId == R.id.settings_privacy_row){
            // The privacy, agreement and filing-number rows all open a fixed web address through
            // the router.
            String url = "https://terms.alicdn.com/legal-agreement/terms/c_platform_service_agreement/20241128155515292/20241128155515292.html?hideNaviBarRightItem=1";
            AHRouter.open(SettingActivity.this, url);
        } else if(viewId == R.id.settings_agreement_row) {
            String url = "https://terms.alicdn.com/legal-agreement/terms/c_platform_service_agreement/20241129182425390/20241129182425390.html?hideNaviBarRightItem=1";
            AHRouter.open(SettingActivity.this, url);
        } else if(viewId == R.id.settings_root_layout || viewId == R.id.settings_toolbar_title){
            // For example, the tenth tap brings the counter to 10, which meets the limit, so the
            // request is sent and the counter goes back to 0.
            logClickCount ++;
            if(logClickCount >= SHOW_LOG_LAYOUT_COUNT) {
                checkDebugEnv();
                logClickCount = 0;
            }
        } else if(viewId == R.id.settings_logout_row){
            // Created once, then reused for later logout taps.
            if(mLogoutDialogController == null) {
                mLogoutDialogController = new LogoutBottomDialogController(SettingActivity.this);
            }
            mLogoutDialogController.showDialog();
        } else if(viewId == R.id.settings_permission_row) {
            AHRouter.open(SettingActivity.this, "/permission/auto_manage");
        } else if(viewId == R.id.settings_feedback_row){
            // Feedback and algorithm filing use the same unified web route and differ only in the
            // webViewUrl value.
            HashMap<String, String> params = new HashMap<>();
            params.put("webViewUrl", "feedback");
            AHRouter.open(SettingActivity.this, "/unified/web", params);
        } else if(viewId == R.id.tv_algorithm_record){
            HashMap<String, String> params = new HashMap<>();
            params.put("webViewUrl", "algorithmfiling");
            AHRouter.open(SettingActivity.this, "/unified/web", params);
        } else if(viewId == R.id.tv_record_number){
            String url = "https://beian.miit.gov.cn/#/home?hideNaviBarRightItem=1";
            AHRouter.open(SettingActivity.this, url);
        } else if(viewId == R.id.settings_debug_row){
            RoutUtils.gotoTestActivity();
        } else if(viewId == R.id.settings_font_size) {
            // 打开字体设置页
            AHRouter.open(SettingActivity.this, "/main/font_size");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because initView looks up every view by id in
        // it.
        setContentView(R.layout.ah_aic_setting_activity_layout);
        StatusBarUtil.setTransparent(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller exists only if logout was tapped at least once, hence the null check.
        if(mLogoutDialogController != null) {
            mLogoutDialogController.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here instead of in onCreate picks up changes made on pages this screen
        // opened.
        updateThemeAndFontSizeModeText();
    }
}
