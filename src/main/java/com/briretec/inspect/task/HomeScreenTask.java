/*
 * Brings the home activity to the front as a boot step once any splash promo or guidance screen
 * has finished. run asks shouldRun whether a launch is wanted, and openHomePage defers to a splash
 * finish listener while one is showing. doOpenHomePage starts MainActivity only when it is not the
 * base of the top task or when an outer link is stored. Every path that reaches doOpenHomePage, or
 * skips the work, ends in notifySucceed.
 */
package com.briretec.inspect.task;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briretec.boottask.BootLogger;
import com.briretec.boottask.Task;
import com.briretec.boottask.boot.BootType;
import com.briretec.client.global.PageStack;
import com.briretec.inspect.boot.Booter;
import com.briretec.llm.assistant.main.LocalDataUtils;
import com.briretec.llm.assistant.main.home.MainActivity;
import com.briretec.llm.assistant.main.splash.SplashGuidanceManager;
import com.briretec.llm.assistant.main.splash.SplashPromoManager;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.uc.platform.base.log.PlatformLog;

import java.util.List;

public class HomeScreenTask extends Task {

    private static final String TAG = "HomeScreenTask";

    public HomeScreenTask(int priority) {
        super(priority, "HomeScreenTask");
        setAsyn();
    }

    /**
     * 执行首页的逻辑
     */
    private void doOpenHomePage() {
        // Only the most recent running task is checked, so a home page that lives in a background
        // task counts as absent.
        boolean exist = isBaseActivity(GlobalConfig.getApplication(), MainActivity.class);
        // A kept link (push, WeChat, outer link) brings the living home back, which opens it in onNewIntent.
        if (!exist || !TextUtils.isEmpty(LocalDataUtils.getOuterChainUrl())) {
            Activity activity = PageStack.getInstance().getTopActivity();
            Intent intent = new Intent();
            intent.setClass(GlobalConfig.getApplication(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (activity != null) {//当首页不存在的时候跳转
                activity.startActivity(intent);
            } else {
                BootLogger.i(TAG, "start HomeActivity with Application");
                try {
                    // setFlags replaces the no-animation flag here, so only FLAG_ACTIVITY_NEW_TASK
                    // is set. Android needs that flag when an activity is started from a
                    // non-activity context such as the application.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GlobalConfig.getApplication().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached whether or not a launch happened, so the boot sequence is told this step is done
        // either way.
        notifySucceed();
    }

    /**
     * Resolves the class to a component and returns true only if that component is the base
     * activity of the single task returned by getRunningTasks(1). An unresolvable class or any
     * exception gives false.
     */
    private static boolean isBaseActivity(Context context, Class<?> activity) {
        boolean result = false;
        try {
            Intent intent = new Intent(context, activity);
            ComponentName cmpName = intent.resolveActivity(context.getPackageManager());
            if (cmpName != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
                for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                    ComponentName baseActivity = taskInfo.baseActivity;
                    if (baseActivity.equals(cmpName)) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PlatformLog.e(TAG, "call isExistActivity() error: " + e);
        }
        return result;
    }

    private void openHomePage() {
        // The promo is checked first. If both screens are showing, only the promo listener is
        // registered, and the home page opens when the promo finishes.
        if (SplashPromoManager.isShowingPromo()) {
            AHLog.Logd(TAG, "[Promo] 广告展示中，等待广告结束再启动首页");
            SplashPromoManager.addOnFinishListener(() -> doOpenHomePage());
        } else if (SplashGuidanceManager.isShowingGuidance()) {
            SplashGuidanceManager.addOnFinishListener(() -> doOpenHomePage());
        } else {
            doOpenHomePage();
        }
    }

    private boolean shouldRun() {
        // Cold starts of either kind always proceed. Otherwise the home page opens unless it is
        // already on top, and a null top activity also counts as not on top.
        if (Booter.getBootType().ordinal() == BootType.COLD_THIRD.ordinal() ||
                Booter.getBootType().ordinal() == BootType.COLD_NORMAL.ordinal()) {
            return true;
        }
        Activity activity = PageStack.getInstance().getTopActivity();
        return !(activity instanceof MainActivity);
    }

    @Override
    public void run() {
        if (shouldRun()) {
            openHomePage();
        } else {
            notifySucceed();
        }
    }
}
