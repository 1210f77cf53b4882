package com.taobao.mobile.dipei;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;

import com.briretec.client.BaseCore;
import com.briretec.client.baseutils.AHBaseUtils;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.im.push.ThirdPushBootActivityConfig;
import com.briretec.inspect.push.AicPushConfig;
import com.briretec.client.privacy.PrivacySecurity;
import com.briretec.inspect.boot.AppConfig;
import com.briretec.inspect.boot.BaseInit;
import com.briretec.inspect.privacy.PrivacyPolicyCheckUtils;
import com.briretec.inspect.push.PushManager;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.briretec.inspect.runtime.RuntimeSettings;
import com.taobao.selvodor.GlobalConfig;
import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * The application's delegate that {@link JKApplication} names: Tinker creates it through this
 * constructor and forwards the application's lifecycle to it.
 */
@TargetApi(21)
public class JKApplicationLike extends DefaultApplicationLike {

    private static Application sApplication;

    public JKApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        sApplication = app;
        // First: the privacy checks read GlobalConfig in their static initializers.
        GlobalConfig.init(app);
        RuntimeSettings.init(app);
        // The environment settings, before anything reads the biz env (Orange, mtop, login).
        AppConfig.init(app);
        // The page stack: the boot tasks show their dialogs on the top activity.
        BaseCore.init(app);
        AHBaseUtils.getInstance().init(app, AppConfig.getBizEnv());
        BaseInit.initAHhBase(app);
        if (PrivacyPolicyCheckUtils.getInstance().isAlreadyAgreePrivacyPolicy()) {
            initAfterConsent(app);
        }
        // The look of the screen a vendor push click passes through.
        AHProviderContainer.getInstance().register(ThirdPushBootActivityConfig.class, new AicPushConfig());
        PushManager.initConfig();
        AppGlobals.INSTANCE.initialize(app, GlobalConfig.isDebug());
    }

    private static void initAfterConsent(Application app) {
        PrivacySecurity.onPrivacyAgree(app);
        BaseInit.initSecurityGuard(app);
        BaseInit.initFramework(app);
        BaseInit.initUT(app);
        BaseInit.initTraceLog(app);
        BaseInit.initCrashSdk(app);
    }

    /**
     * Called by the privacy task once the user agrees (on the UI thread, while the other boot
     * tasks wait behind it): the steps that may run only after consent.
     */
    public static void onAgreePrivacyPolicy(boolean agree) {
        if (agree) {
            initAfterConsent(sApplication);
        }
    }
}
