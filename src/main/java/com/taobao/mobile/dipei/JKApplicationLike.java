package com.taobao.mobile.dipei;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;

import com.taobao.selvodor.GlobalConfig;
import com.tencent.tinker.entry.DefaultApplicationLike;

/**
 * The application's delegate that {@link JKApplication} names: Tinker creates it through this
 * constructor and forwards the application's lifecycle to it.
 */
@TargetApi(21)
public class JKApplicationLike extends DefaultApplicationLike {

    public JKApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application app = getApplication();
        // First: the privacy checks read GlobalConfig in their static initializers.
        GlobalConfig.init(app);
    }
}
