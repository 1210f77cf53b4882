/*
 * Shows the profile screen with the account name, unit and version, plus entries for auth
 * management, the privacy terms and a debug screen, all handled by one onClick. In debug builds
 * the debug entrance is visible from the start. In other builds it appears after the user id row
 * has been tapped at least 10 times and the privacy row more than 10 times, in any order. onLogout
 * asks for confirmation before logging out.
 */
package com.taobao.alijk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.activity.AuthManageActivity;
import com.taobao.selvodor.base.InBaseActivity;
import com.taobao.alijk.login.LoginManager;
import com.taobao.alijk.utils.InspectionDataManager;
import com.taobao.selvodor.utils.RoutUtils;
import com.taobao.selvodor.view.InspectionCustomDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

@Route(path = "/portal/mine")
public class ProfileActivity extends InBaseActivity implements View.OnClickListener {
    private TextView debugEntrance;

    /**
     * Tap counters for the hidden debug entrance; they belong to this activity instance and start
     * at zero each time it is created.
     */
    private int showDebugClickTopCount;
    private int showDebugClickBottomCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_inspection_profile);
        initView();
    }

    private void initView() {
        showActionBar(R.string.selvodor_in_portal_inspection_mine);
        setViewText(R.id.user_nick_name, InspectionDataManager.getInstance().getUserAccount());
        String unit = InspectionDataManager.getInstance().getUserUnitName();
        setViewText(R.id.user_company_name, unit);
        setViewText(R.id.more_version, GlobalConfig.getVersion());
        RelativeLayout checkversion = (RelativeLayout) findViewById(R.id.profile_checkversion);
        checkversion.setOnClickListener(this);
        RelativeLayout manageLayout = (RelativeLayout)findViewById(R.id.profile_auth_manage);
        manageLayout.setOnClickListener(this);
        debugEntrance = findViewById(R.id.debug_entrance);
        debugEntrance.setOnClickListener(this);
        if(GlobalConfig.isDebug()) {
            debugEntrance.setVisibility(View.VISIBLE);
        }
        RelativeLayout user_id_layout = (RelativeLayout) findViewById(R.id.user_id_layout);
        // The user id row counts taps only outside debug builds, where the entrance starts hidden;
        // the privacy row is clickable in every build.
        if (!GlobalConfig.isDebug()) {
            user_id_layout.setOnClickListener(this);
        }
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_privacy_layout).setOnClickListener(this);
    }


    /**
     * Does nothing while GlobalConfig.MONKEY_SWITCH_ON is set. Otherwise it records the click and
     * shows a dialog whose right button logs out and whose left button only closes it.
     */
    public void onLogout(View view) {
        if (GlobalConfig.MONKEY_SWITCH_ON) {
            return;
        }
        TBS.Page.ctrlClicked(CT.Button, "设置退出账号");
        InspectionCustomDialog dialog = new InspectionCustomDialog.Builder(ProfileActivity.this)
                .setTitle("提示")
                .setMessage(R.string.selvodor_in_portal_inspection_logout)
                .setRightButton(R.string.selvodor_in_portal_inspection_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoginManager.getInstance().logout();
                    }
                })
                .setLeftButton(R.string.selvodor_in_portal_inspection_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    @Override
    public String getPageName() {
        return "ProfileActivity";
    }

    private void gotoPrivacy() {
        RoutUtils.openWebPageWithoutShareIcon(ProfileActivity.this, "https://terms.alicdn.com/legal-agreement/terms/suit_bu1_other/suit_bu1_other202106211752_17284.html");
    }

    private void onAuthManageClicked(){
        RoutUtils.switchPanel(this, AuthManageActivity.class, null);
    }

    /**
     * Clears the shared GlobalConfig.activity reference when this screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalConfig.activity = null;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (v.getId() == R.id.profile_checkversion) {

        } else if(v.getId() == R.id.profile_auth_manage){
            onAuthManageClicked();
        } else if (v.getId() == R.id.tv_privacy) {
            gotoPrivacy();
        } else if (v.getId() == R.id.debug_entrance) {
            RoutUtils.gotoTestActivity();
        } else if (id == R.id.user_id_layout) {
            // Both counter branches test the same condition, so tap order does not matter.
            // Example: 10 taps on the user id row and 11 on the privacy row show the entrance,
            // while 10 and 10 do not, because the privacy count must exceed 10.
            showDebugClickTopCount++;
            if (showDebugClickTopCount >= 10 && showDebugClickBottomCount > 10) {
                debugEntrance.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_privacy_layout) {
            showDebugClickBottomCount++;
            if (showDebugClickTopCount >= 10 && showDebugClickBottomCount > 10) {
                debugEntrance.setVisibility(View.VISIBLE);
            }
        }
    }
}
