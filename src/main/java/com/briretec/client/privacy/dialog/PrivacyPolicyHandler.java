/*
 * Singleton that drives the privacy consent flow on top of PrivacyConfigService, which holds the
 * agreement state and texts. checkPrivacyPolicy either reports agreement at once, opens the
 * visitor home page after an earlier refusal, or shows PrivacyGrantDialog; agreeing posts
 * PrivacyAgreeEvent, stores agreement and calls the saved callback. Refusing either opens visitor
 * mode or leads to SecondConfirmDialog, whose refusal can end the app's processes. Both dialogs
 * are themed on the top activity in PageStack, so an activity must be on top when they are shown.
 */
package com.briretec.client.privacy.dialog;

import android.app.ActivityManager;
import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import com.briretec.client.global.PageStack;
import com.briretec.client.privacy.PrivacyConfigService;
import com.briretec.client.privacy.eventbus.PrivacyAgreeEvent;
import com.briretec.client.privacy.utils.SystemWebViewUtils;
import com.briretec.client.privacysecurity.R;
import com.taobao.selvodor.GlobalConfig;

import java.util.List;

import de.greenrobot.event.EventBus;

public class PrivacyPolicyHandler {
    private static PrivacyPolicyHandler instance = new PrivacyPolicyHandler();
    /**
     * Callback saved by checkPrivacyPolicy and set to null after it is called on agreement; a
     * later checkPrivacyPolicy call replaces it.
     */
    private PrivacyPolicyCallback privacyPolicyCallback;

    private PrivacyPolicyHandler() {

    }

    public static PrivacyPolicyHandler getInstance() {
        return instance;
    }

    public interface PrivacyPolicyCallback {
        void onPrivacyPolicyAgree();
    }

    /**
     * 是否当前在启动页
     *
     * @return 是否当前在启动页
     */
    private boolean isLauncherActivity() {
        // Compares the class name of PageStack's top activity with the name
        // SystemWebViewUtils.getLauncherActivityName() returns.
        if (PageStack.getInstance().getTopActivity().getClass().getName().equals(SystemWebViewUtils.getLauncherActivityName())) {
            return true;
        }
        return false;
    }

    /**
     * 是否需要显示敏感授权协议框
     * @return boolean, true: 需要
     */
    public static boolean needAgree() {
        return PrivacyConfigService.get().needAgree();
    }

    /**
     * A first refusal with preview mode opens the visitor home page and records the refusal, but
     * only when the launcher is on top; on another screen nothing happens. A second-round refusal,
     * or any refusal without preview mode, shows the confirm dialog with killing enabled.
     */
    private void notAgree(boolean isSecondAuth) {
        if (!isSecondAuth && PrivacyConfigService.get().isSupportPreviewMode()) {
            if (isLauncherActivity()) {
                openVisitorModeHomePage();
                PrivacyConfigService.get().setNotAgreed();
            }
        } else {
            showSecondConfirmDialog(isSecondAuth, true);
        }
    }

    private void openVisitorModeHomePage() {
        SystemWebViewUtils.startHomePageWebActivity(PrivacyConfigService.get().getHomePageUrl());
    }

    /**
     * 显示隐私授权框
     */
    private void showPrivacyPolicy(boolean isSecondAuth) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                PageStack.getInstance().getTopActivity(), R.style.NormalDialog);
        PrivacyGrantDialog dialog = new PrivacyGrantDialog(contextThemeWrapper, new PrivacyGrantDialog.PrivacyGrantCallback() {
            @Override
            public void onResult(boolean granted) {
                // The event goes first so open SystemWebViewActivity pages close, then agreement
                // is stored, then the saved callback runs once.
                if (granted) {
                    EventBus.getDefault().post(new PrivacyAgreeEvent());
                    PrivacyConfigService.get().setAgreed();
                    if (privacyPolicyCallback != null) {
                        privacyPolicyCallback.onPrivacyPolicyAgree();
                    }
                    privacyPolicyCallback = null;
                } else {
                    // isSecondAuth is passed on so notAgree knows whether this was the second
                    // round.
                    notAgree(isSecondAuth);
                }
            }
        });
        dialog.setTitle(PrivacyConfigService.get().getTitle());
        dialog.setContent(PrivacyConfigService.get().getContent());
        dialog.show();
    }

    /**
     * 检测是否需要弹出授权协议框
     * @param callback, {@link PrivacyPolicyCallback}
     */
    public void checkPrivacyPolicy(PrivacyPolicyCallback callback) {
        checkPrivacyPolicy(callback, false);
    }

    /**
     * Hands the preferences file name and version key to PrivacyConfigService.
     */
    public void init(Context context, SPConfig spConfig) {
        PrivacyConfigService.get().init(context, spConfig);
    }

    /**
     * Kills child processes, pops PageStack to "empty", then kills this process and exits; an
     * exception from any step is printed and stops the remaining steps.
     */
    public static void killApplication() {
        try {
            killChildProcess(GlobalConfig.getApplication());
            PageStack.getInstance().popTo("empty");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans up to 1000 running services and kills each whose process name starts with the package
     * name plus a colon. Example: for package a.b, the process a.b:push is killed, but a.b itself
     * is not matched.
     */
    public static void killChildProcess(Context application) {
        try {
            String processName = application.getPackageName();
            ActivityManager am = (ActivityManager)
                    application.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList =
                    am.getRunningServices(1000);
            for (ActivityManager.RunningServiceInfo info : serviceList) {
                String child = processName + ":";
                if (info.process.startsWith(child)) {
                    android.os.Process.killProcess(info.pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUiConfig(UIConfig uiConfig) {
        PrivacyConfigService.get().setUIConfig(uiConfig);
    }

    /**
     * Confirming reopens the agreement dialog with the same isSecondAuth; refusing ends the app
     * only when killProcessIfRefuse is true, otherwise the dialog just closes.
     */
    public void showSecondConfirmDialog(boolean isSecondAuth, boolean killProcessIfRefuse) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                PageStack.getInstance().getTopActivity(), R.style.NormalDialog);
        SecondConfirmDialog secondConfirmDialog = new SecondConfirmDialog(contextThemeWrapper,
                new SecondConfirmDialog.SecondConfirmCallback() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if (confirmed) {
                            showPrivacyPolicy(isSecondAuth);
                        } else if (killProcessIfRefuse) {
                            killApplication();
                        }
                    }
                });
        secondConfirmDialog.show();
    }

    public void startUpdateService() {
        PrivacyConfigService.get().start();
    }

    /**
     * 检测是否需要弹出授权协议框
     * @param callback, {@link PrivacyPolicyCallback}
     */
    public void checkPrivacyPolicy(PrivacyPolicyCallback callback, boolean isSecondAuth) {
        // When no agreement is needed, agreement is reported at once and the callback is not
        // stored.
        if (!PrivacyConfigService.get().needAgree()) {
            if (callback != null) {
                callback.onPrivacyPolicyAgree();
            }
            return;
        }
        this.privacyPolicyCallback = callback;
        // A recorded earlier refusal skips the dialog and opens visitor mode; the callback stays
        // saved until a later agreement.
        if (PrivacyConfigService.get().isDisagreed()) {
            openVisitorModeHomePage();
        } else {
            showPrivacyPolicy(isSecondAuth);
        }
    }

}
