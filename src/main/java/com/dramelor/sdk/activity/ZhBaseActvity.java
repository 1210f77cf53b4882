/*
 * Checks SDK setup before any SDK screen is built. onCreate requires the SDK context, the app id
 * and key, and a user id unless the class is exempt; it then inflates the subclass layout, checks
 * permissions, wires the shared back and advanced-search views, and calls initView and then
 * initData. A failed check shows a toast and finishes the activity before the later steps run.
 * Each instance registers with AppManager on create, unregisters on destroy, and logs lifecycle
 * events under its class name.
 */
package com.dramelor.sdk.activity;

import app.common.lib.util.AppManager;
import app.common.lib.util.NetworkUtil;
import common.util.ToastUtil;
import app.reader.callbacks.BaseActivityFinishListener;
import app.reader.callbacks.ContentAssetsChecker;
import app.reader.callbacks.StartAdvancedSearchListener;
import app.util.ContentUtils;
import app.reader.sdk.util.StatusBarUtil;
import app.util.WeakHandler;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorManager;
import com.dramelor.sdk.admin.DramelorSDK;
import com.dramelor.sdk.mvp.MvpActivity;
import com.dramelor.sdk.view.ZhRecyclerView;

public abstract class ZhBaseActvity extends MvpActivity {

    public Context mContext;
    public ZhRecyclerView zhRecyclerView;
    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen.
     */
    public final String ACTIVITY_NAME = getClass().getSimpleName();
    public TextView tv_title;
    public View mRootView;
    public long startTime, endTime;
    public TextView tv_advance;
    public WeakHandler<Context> weakHandler;
    /**
     * activity初始化(做初始化工作)
     */
    public abstract void initView();
    /**
     * 填充数据
     */
    public abstract void initData();
    /**
     * Hook that runs just before setContentView. It is empty here, so subclasses override it only
     * for work that must come before the layout is inflated.
     */
    public void doBeforeSetLayout() {

    }

    /**
     * 设置xml布局
     */
    public abstract int getLayout();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each guard returns right after finish, so setContentView, initView and initData never
        // run for a refused screen.
        if (DramelorManager.getContext() == null) {
            ToastUtil.show(this, "请先初始化Context");
            finish();
            return;
        }

        if (TextUtils.isEmpty(DramelorManager.getAppid()) || TextUtils.isEmpty(DramelorManager.getAppkey())) {
            ToastUtil.show(this, "请先初始化appid和appkey");
            finish();
            return;
        }

        // Exemption is by simple class name: a screen listed in getListNotNeedUser opens without a
        // user id.
        if (!DramelorSDK.getListNotNeedUser().contains(getClass().getSimpleName())) {

            if (TextUtils.isEmpty(DramelorSDK.getUserId())) {
                ToastUtil.show(this, "请先初始化userid");
                finish();
                return;
            }
        }

        weakHandler = new WeakHandler<>(this);
        mContext = weakHandler.getObject();
        doBeforeSetLayout();
        setContentView(getLayout());

        mRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
         // These permission checks come after setContentView, so a refused screen has already
         // inflated its layout before it finishes.
         if(!ContentUtils.isEnabled()){
            ToastUtil.show(DramelorManager.getContext(),"您没有读写SD卡的权限！");
            finish();
            return;
        }
        if (!ContentUtils.hasPhoneStatePermission()) {
            ToastUtil.show(DramelorManager.getContext(),"您没有获取电话状态的权限！");
            finish();
            return;
        }

        ContentUtils.runAsync(new ContentAssetsChecker(ZhBaseActvity.this));
        StatusBarUtil.setLightMode(this,true);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        if (!StatusBarUtil.trySetLightMode(this, true)) {
            StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        }

        AppManager.getInstance().addActivity(this);
        DramelorManager.Log(this.ACTIVITY_NAME + ":onCreate");
        startTime = System.currentTimeMillis();
        // Back, title and advanced-search views are looked up by fixed ids and are null in layouts
        // that lack them. The back and advance listeners are only attached when the view exists.
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(new BaseActivityFinishListener(this));
        }
        //title
        tv_title = findViewById(R.id.zh_title);
        tv_advance = findViewById(R.id.advancesearch);

        if (tv_advance != null) {
            tv_advance.setOnClickListener(new StartAdvancedSearchListener(this));
        }

        // initView runs before initData, so subclasses can read views and intent extras there
        // before any loading starts.
        initView();
        initData();
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext, "网络不可用，请检查网络后刷新");
        }
    }

    @Override
    public void onBackPressed() {
        scrollToFinishActivity();
    }


    @Override
    public void onPause() {
        super.onPause();
        DramelorManager.Log(this.ACTIVITY_NAME+":onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        DramelorManager.Log(this.ACTIVITY_NAME+":onResume");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
        // Destroying the home screen also finishes every other activity tracked by AppManager.
        if (this.getClass().getSimpleName().equals("ZhHomeActivity")) {
            AppManager.getInstance().finishAllActivities();
        }
        DramelorManager.Log(this.ACTIVITY_NAME+":onDestroy");
        endTime = System.currentTimeMillis();
        // Duration is whole seconds by integer division: a start at 1000 ms and an end at 62500 ms
        // gives 61500 / 1000 = 61s.
        DramelorManager.Log(this.ACTIVITY_NAME+"共用时长："+":" + (endTime - startTime) / 1000 + "s");
        // weakHandler is null when onCreate returned before creating it, hence the check.
        // Otherwise its pending callbacks and messages are cleared.
        if (weakHandler != null) weakHandler.removeCallbacksAndMessages(null);
    }
}
