/*
 * Reports the stages of a split install to SplitInstallListenerRegistry and times them for
 * IMonitor. The calls are expected in order. notifyVerifying starts the verify clock.
 * sendVerifyResult reports installing, commits the verify duration and starts the install clock.
 * onExcuteResult() then commits the install duration, reports status 5 and clears both clocks. The
 * clocks are static, so every instance shares them.
 */
package com.alibaba.android.split.core.splitinstall;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.split.BeanFactory;
import com.alibaba.android.split.IMonitor;
import com.alibaba.android.split.core.splitcompat.SplitCompat;

public class ExcuteResultSenderProxy {

    final SplitInstallListenerRegistry splitInstallListenerRegistry;
    final  SplitInstallSessionState splitInstallSessionState;
    final Intent intent;
    final Context context;
    /**
     * Zero means no verify timing is running, and the verify duration commit is then skipped.
     */
    private static long start ;
    private static long installStart ;
    private IMonitor mMonitor = BeanFactory.getInstance(IMonitor.class);
    public ExcuteResultSenderProxy(SplitInstallListenerRegistry splitInstallListenerRegistry, SplitInstallSessionState splitInstallSessionState, Intent intent, Context context) {
        this.splitInstallListenerRegistry = splitInstallListenerRegistry;
        this.splitInstallSessionState = splitInstallSessionState;
        this.intent = intent;
        this.context = context;
    }

    public void notifyInstalling(){
        SplitInstallListenerRegistry.onExcuteResult(splitInstallListenerRegistry, splitInstallSessionState, 4,0,0);
    }

    public void notifyVerifying() {
        start = System.currentTimeMillis();
        SplitInstallListenerRegistry.onExcuteResult(splitInstallListenerRegistry, splitInstallSessionState, 10,0,0);
    }

    public void onExcuteResult() {
        if(installStart != 0) {
            // Only the first module name of the session is reported with the timing.
            mMonitor.commit((String) splitInstallSessionState.moduleNames().get(0), true, 4, System.currentTimeMillis() - installStart, 0, "", SplitCompat.getInstance().getVersionCode());
        }
        SplitInstallListenerRegistry.onExcuteResult(splitInstallListenerRegistry, splitInstallSessionState,5,0,0);
        start = 0;
        installStart = 0;
    }

    public void sendVerifyResult() {
        this.notifyInstalling();
        if(start != 0) {
            mMonitor.commit((String) splitInstallSessionState.moduleNames().get(0), true, 10, System.currentTimeMillis() - start, 0, "", SplitCompat.getInstance().getVersionCode());
        }
        installStart = System.currentTimeMillis();
        // Re-send the intent once, marked so a second verification is detected
        if (!this.intent.getBooleanExtra("triggered_from_app_after_verification", false)) {
            this.intent.putExtra("triggered_from_app_after_verification", true);
            this.context.sendBroadcast(this.intent);
            return;
        }
       // An intent already marked only logs this error; no further broadcast is sent.
       splitInstallListenerRegistry.getPlayCore().e("Splits copied and verified more than once.");
    }

    public void onExcuteResult(int i, int error, String s) {
        // The failure is committed with the caller's stage code i and error. Listeners then get
        // status 6, with -201 and the error code as the last two arguments.
        mMonitor.commit((String) splitInstallSessionState.moduleNames().get(0),false,i,0,error,s, SplitCompat.getInstance().getVersionCode());
        SplitInstallListenerRegistry.onExcuteResult(splitInstallListenerRegistry, splitInstallSessionState,6,-201,error);
    }
}
