/*
 * Shows the login choice screen and starts a one-key re-login on create. After a login success
 * broadcast, it requests the user info check and routes on the result. initView registers
 * mLoginReceiver for the login success and failure broadcasts and makes this activity the listener
 * of HomeInfoBusiness; onDestroy unregisters the receiver. A success broadcast runs launchRequest,
 * which shows loading and hides the login button. onError brings the button back, while onSuccess
 * passes the user info to the home page manager, then opens MainActivity and finishes unless one
 * is already tracked.
 */
package com.taobao.alijk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.briretec.aichat.manager.AhAicHomaPageManager;
import com.briretec.aichat.manager.DoctorInfoCacheManager;
import com.briretec.client.uitils.MessageUtils;
import com.briretec.llm.assistant.main.R;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.base.DdtBaseActivity;
import com.taobao.selvodor.business.HomeInfoBusiness;
import com.taobao.selvodor.business.out.UserInfoCheckOutData;
import com.taobao.alijk.uihelper.StatusBarHelper;
import com.taobao.selvodor.utils.RoutUtils;
import com.taobao.diandian.util.AHLog;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 登录选择页，登录成功后校验用户信息并跳转
 */

@Route(path = "/login/select")
public class LoginSelectActivity extends DdtBaseActivity implements View.OnClickListener, IRemoteBusinessRequestListener {
    /**
     * Login button; hidden while a check runs and shown again on error or when the returned auth
     * state does not allow the home page.
     */
    private TextView mLoginTV;
    private ImageView testImage;
    private HomeInfoBusiness mBusiness;
    private String TAG = LoginSelectActivity.class.getSimpleName();

    /**
     * Does nothing until initView has created mBusiness. The outcome arrives in onSuccess or
     * onError, and both dismiss the loading state.
     */
    public void launchRequest() {
        if (mBusiness != null) {
            showLoading();
            mLoginTV.setVisibility(View.GONE);
            TaoLog.Logi(TAG, "code=1000_16，getHomePage()");
            mBusiness.getUserInfoCheck();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上
            //状态栏透明
            StatusBarHelper.setTranslucentStatus(this);
            //设置状态栏的字体的颜色，6.0以后版本有效
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.jk_login_select);
        hideActionBar();
        initView();
        mLoginUtil.oneKeyReLogin(false);
    }

    /**
     * Must run before any login broadcast is handled, since launchRequest relies on mBusiness and
     * mLoginTV, which are set here.
     */
    public void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taobao.selvodor.login");
        intentFilter.addAction("com.taobao.selvodor.login.failed");
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext())
                .registerReceiver(mLoginReceiver, intentFilter);
        mLoginTV = (TextView) findViewById(R.id.selvodor_in_login);
        mLoginTV.setOnClickListener(this);
        testImage = (ImageView) findViewById(R.id.image_test);
        testImage.setOnClickListener(this);
        mBusiness = new HomeInfoBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onCheckTokenFailed() {
        dismissLoading();
    }

    /**
     * Success starts the user info check; failure only shows a toast and leaves the login button
     * as it was.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.taobao.selvodor.login".equals(intent.getAction())) {
                AHLog.Logi(TAG, "code=1000_15，登录SDK返回登录成功");
                launchRequest();
            } else if ("com.taobao.selvodor.login.failed".equals(intent.getAction())) {
                MessageUtils.showToast("登录失败，请检查网络设置是否完好");
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoginReceiver != null) {
            LocalBroadcastManager.getInstance(GlobalConfig.getApplication().getApplicationContext()).unregisterReceiver(mLoginReceiver);
        }
    }

    private Boolean verifyAuthStateByLocal() {
        UserInfoCheckOutData data = DoctorInfoCacheManager.getInstance().getUserInfoDataOrNull();
        if (data != null && AhAicHomaPageManager.isEnterHomePageStatus(data.authState)) {
            AhAicHomaPageManager.getInstance().jumpToEnterPage(this, data);
            return true;
        }
        return false;
    }


    /**
     * The login button resets setWeedOut to null and retries the one-key login; the test image
     * opens the test screen only in debug builds.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selvodor_in_login) {
            mLoginUtil.setWeedOut(null);
            mLoginUtil.oneKeyReLogin(false);
        } else if (view.getId() == R.id.image_test) {
            if (GlobalConfig.isDebug()) {
                RoutUtils.gotoTestActivity();
            }
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object object, int i, MtopResponse mtopResponse) {
        dismissLoading();
        mLoginTV.setVisibility(View.VISIBLE);
        AHLog.Logd(TAG, "onError: " + mtopResponse);
    }

    /**
     * Logs the response. For request type 1 it casts the payload to UserInfoCheckOutData and
     * passes it to the home page manager, and the login button reappears when that auth state does
     * not allow entering the home page. For any type, MainActivity is then started and this screen
     * finished, unless AppGlobals already tracks a MainActivity.
     */
    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object object, int i, Object obj) {
        AHLog.Logd(TAG, "onSuccess: " + obj);
        if (remoteBusiness != null && obj != null) {
            // Serializing the payload for the log is wrapped, so a payload that cannot be
            // converted does not stop the routing below.
            try {
                TaoLog.Logi(TAG, String.format("code=1000_30，网络接口返回[api=%s, data=%s]", remoteBusiness.getApiName(), JSONObject.toJSON(obj)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismissLoading();
        //页面跳转判断逻辑
        if (i == 1) {
            UserInfoCheckOutData data = (UserInfoCheckOutData) obj;
            AhAicHomaPageManager.getInstance().handleLoginPageUserInfo(this, data, true);
            if (!AhAicHomaPageManager.getInstance().isEnterHomePageStatus(data.authState)) {
                mLoginTV.setVisibility(View.VISIBLE);
            }
        }
        if (!AppGlobals.INSTANCE.hasActivity(MainActivity.class)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
