/*
 * Boot step that sets up the mtop network layer and the uploader. run records the process name,
 * initialises mtop, then starts a main-thread handler that polls until mtop reports it is
 * initialised and installs the debug and filter hooks. It also registers header and
 * response-parser providers, and configures the uploader's global state from the build
 * environment.
 */
package com.briretec.inspect.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import anet.channel.GlobalAppRuntimeInfo;

import com.briretec.boottask.Task;
import com.briretec.client.config.AHProviderContainer;
import com.briretec.client.config.provider.IMtopProvider;
import com.briretec.client.system.ProcessUtil;
import com.briretec.debug_tools.DebugTools;
import com.briretec.inspect.boot.BaseInit;
import com.briretec.inspect.mtop.MtopHeaderProvider;
import com.briretec.inspect.mtop.MtopResponseParser;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.response.IMtopResponseParser;
import com.taobao.mobile.dipei.util.GetAppKeyFromSecurity;
import com.uc.mtop.MtopHelper;
import com.uploader.export.UploaderGlobal;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl2;
import com.uploader.portal.UploaderLogImpl;
import com.uploader.portal.UploaderStatisticsImpl;

import mtopsdk.framework.manager.impl.MtopFilterHook;
import mtopsdk.mtop.intf.Mtop;

public class MtopInitTask extends Task {

    /**
     * Message id used both for the first delayed post from run and for each re-post while mtop is
     * not yet initialised.
     */
    private static final int MSG_ID_MTOP_HOOK = 10001;
    /**
     * Polls on the main looper every 100 ms. The handler field is cleared after the hooks run,
     * which makes the null checks skip any further re-post and ends the polling.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (MSG_ID_MTOP_HOOK == msg.what) {
                Mtop mtop = MtopHelper.getInnerInstance();
                if (mtop.isInited()) {
                    AHLog.Logi("MtopInitTask", "hook execute");
                    DebugTools.getInstance().hookMtop(mtop);
                    MtopFilterHook.fixLogoutSessionInvalid(mtop);
                    MtopFilterHook.preResponseHook(mtop);
                    if (null != handler) {
                        // Drops any poll still queued, so the hooks are installed once for this
                        // handler.
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                } else {
                    AHLog.Logi("MtopInitTask", "hook delay");

                    if (null != handler) {
                        handler.sendEmptyMessageDelayed(MSG_ID_MTOP_HOOK, 100);
                    }
                }
            }
        }
    };


    public MtopInitTask(int priority) {
        super(priority, "MtopInitTask");
    }

    @Override
    public void run() {
        GlobalAppRuntimeInfo.setCurrentProcess(ProcessUtil.getCurrProcessName(getApplication().getApplicationContext()));
        Application app = GlobalConfig.getApplication();
        BaseInit.initMtop(app);
        // Polling starts only after initMtop, so the first check runs 100 ms later on the main
        // thread.
        handler.sendEmptyMessageDelayed(MSG_ID_MTOP_HOOK, 100);

        AHProviderContainer.getInstance().register(IMtopProvider.class, new MtopHeaderProvider());
        AHProviderContainer.getInstance().register(IMtopResponseParser.class, new MtopResponseParser());

        //初始化UPLOADER
        int env = 0;
        UploaderGlobal.setContext(app);
        if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.DAILY) {
            env = 2;
            UploaderGlobal.putElement(2, GetAppKeyFromSecurity.getAppKey(2));
        } else if (GlobalConfig.APP_ENVIRONMENT == GlobalConfig.AppEnvironment.PREVIEW) {
            UploaderGlobal.putElement(1, GetAppKeyFromSecurity.getAppKey(0));
            env = 1;
        } else {
            UploaderGlobal.putElement(0, GetAppKeyFromSecurity.getAppKey(0));
        }
        UploaderEnvironmentImpl2 env2 = new UploaderEnvironmentImpl2(app);
        // The chosen env value goes to the environment object, which is then wrapped in the
        // dependency that is registered with UploaderGlobal.
        env2.setEnvironment(env);
        UploaderLogImpl logImpl = new UploaderLogImpl();
        UploaderDependencyImpl d = new UploaderDependencyImpl(app, env2, logImpl, new UploaderStatisticsImpl());
        UploaderGlobal.putDependency(d);
    }
}
