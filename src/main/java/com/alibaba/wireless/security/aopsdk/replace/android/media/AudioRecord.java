package com.alibaba.wireless.security.aopsdk.replace.android.media;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class AudioRecord extends AopBridge {
    
    // 替换无参方法
    public static void startRecording (android.media.AudioRecord _this) throws Throwable
    {
        // The disabled check runs on every call, so turning the config off takes effect at once,
        // without building an Invocation or looking up a bridge.
        if (!ConfigManager.getInstance().isEnabled()) {
            _this.startRecording();
        }else{
            Object self = _this;
            Object[] parameters = new Object[]{};
            // This string is the key the bridge sees for this method and must match the platform
            // signature exactly, with an empty parameter list for this overload.
            Invocation invocation = new Invocation("android.media.AudioRecord.startRecording()", self, parameters);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                // When the invocation says to block, startRecording is never called, but
                // callAfterBridge and resultBridgeV still run.
                if (!invocation.shouldBlock()) {
                    try {
                        long dtTime = 0;
                        // getTp switches timing on; when it is false, dtTime stays 0 and no cost
                        // is computed.
                        if (bridge.getTp()) {
                            dtTime = System.nanoTime();
                        }
                        // AOP-CALLSECTION
                        _this.startRecording();
                        if (bridge.getTp()) {
                            // Elapsed nanoseconds divided by 1000 give microseconds, so 2,500,000
                            // ns becomes 2500.
                            invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                        }
                         // AOP-SETRESULT
                        invocation.setResult(null);
                    }catch (Throwable throwable) {
                        // AOP-INVOCATION-EXCEPTION
                        invocation.setThrowable(throwable);
                    }
                }
                // Runs after the call whether it succeeded, was blocked or threw; a Throwable is
                // held in the invocation here rather than propagated.
                bridge.callAfterBridge(invocation);
                // Reporting happens after callAfterBridge and before resultBridgeV, which is the
                // last step and is void because startRecording returns nothing.
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                // AOP-RETURN-REPLACE
                bridge.resultBridgeV(invocation);
            }else{
                // The bridge declined, so the invocation serves only to carry the timing report,
                // and no after hook runs.
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                // AOP-CALLSECTION
                try {
                    _this.startRecording();
                } catch (Throwable throwable) {
                    // On failure the elapsed time is still recorded and reported, and then the
                    // same Throwable is rethrown to the caller unchanged.
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }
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
    
    // 有参数的函数
    public static void startRecording (android.media.AudioRecord _this,android.media.MediaSyncEvent arg0) throws Throwable
    { 
        // Follows the same flow as the no-argument overload, with the MediaSyncEvent carried as
        // the single invocation argument.
        if (!ConfigManager.getInstance().isEnabled()) {
            _this.startRecording(arg0);
        } else{
        Object self = _this;
        Object[] parameters = new Object[]{arg0};
        Invocation invocation = new Invocation("android.media.AudioRecord.startRecording(android.media.MediaSyncEvent)", self, parameters);
        AopBridge bridge = AopManager.getInstance().getBridge();
         if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                // The platform call receives what getArgL(0) returns, not necessarily the caller's
                // arg0. The read sits inside the try, so a failing cast is stored as the
                // invocation's throwable.
                arg0 = (android.media.MediaSyncEvent)invocation.getArgL(0);
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                // AOP-CALLSECTION
                _this.startRecording(arg0);
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                }
                    invocation.setResult(null);
                }catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
         } else {
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                try {
                     // In this path arg0 is passed as the caller gave it, with no read-back from
                     // the invocation.
                     _this.startRecording(arg0);
                } catch (Throwable throwable) {
                    if (bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                    }
                    if (bridge.getTp()) {
                        bridge.reportTimeCost(invocation);
                    }                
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
