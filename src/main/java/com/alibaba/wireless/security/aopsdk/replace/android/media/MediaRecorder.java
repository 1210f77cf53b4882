package com.alibaba.wireless.security.aopsdk.replace.android.media;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class MediaRecorder extends AopBridge {
    // 替换无参方法
    public static void start (android.media.MediaRecorder _this) throws Throwable
    {

        if (!ConfigManager.getInstance().isEnabled()) {
            _this.start();
        }else{
            Object self = _this;
            Object[] parameters = new Object[]{};
            // The signature takes no arguments, so the parameter array is empty and nothing is
            // read back before the call.
            Invocation invocation = new Invocation("android.media.MediaRecorder.start()", self, parameters);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {

                    try {
                        long dtTime = 0;
                        if (bridge.getTp()) {
                            dtTime = System.nanoTime();
                        }
                        // AOP-CALLSECTION
                        _this.start();
                        // invokeTimeCost is in microseconds, taken as the nanoTime difference
                        // divided by 1000.
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                        }
                         // AOP-SETRESULT
                        invocation.setResult(null);


                    }catch (Throwable throwable) {
                        // AOP-INVOCATION-EXCEPTION
                        invocation.setThrowable(throwable);
                    }
                }
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                // AOP-RETURN-REPLACE
                bridge.resultBridgeV(invocation);
            }else{
                // dtTime is set only when getTp is true, and the same flag guards both the
                // calculation and the report.
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                // AOP-CALLSECTION
                try {
                    _this.start();
                } catch (Throwable throwable) {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
                    // Rethrown after reporting, so the caller sees the original exception from
                    // start.
                    throw throwable;
                }
                 if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }

    }

}
