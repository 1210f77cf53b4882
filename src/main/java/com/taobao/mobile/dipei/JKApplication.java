/*
 * Starts the app through Tinker, which loads the delegate class named by string, and calls the
 * privacy hooks before each of the base class's attach and create steps.
 */
package com.taobao.mobile.dipei;

import android.content.Context;

import com.briretec.boottask.BootLogger;
import com.briretec.client.privacy.PrivacySecurity;
import com.tencent.tinker.loader.app.TinkerApplication;

public class JKApplication extends TinkerApplication{

    public JKApplication() {
        super(15, "com.taobao.mobile.dipei.JKApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }


    @Override
    public void attachBaseContext(Context base) {
        // Runs before super, so the hook sees the application before the Tinker loader and
        // delegate start.
        PrivacySecurity.onApplicationAttach(this);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        PrivacySecurity.onApplicationCreate(this);
        super.onCreate();
        BootLogger.i("JKApplication", "onCreate");
    }
}
