package com.alibaba.wireless.security.aopsdk.replace.android.media.projection;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class MediaProjectionManager extends AopBridge {
    
    // 替换无参方法
    public static android.content.Intent createScreenCaptureIntent (android.media.projection.MediaProjectionManager _this) throws Throwable
    {
    
        if (!ConfigManager.getInstance().isEnabled()) {
            return _this.createScreenCaptureIntent();
        }else{
            Object self = _this;
            Object[] parameters = new Object[]{};
            // The parameter list is empty, matching the no-argument signature string.
            Invocation invocation = new Invocation("android.media.projection.MediaProjectionManager.createScreenCaptureIntent()", self, parameters);
            AopBridge bridge = AopManager.getInstance().getBridge();
            if (bridge.callBeforeBridge(invocation)) {
                if (!invocation.shouldBlock()) {
                
                    try {
                        long dtTime = 0;
                        if (bridge.getTp()) {
                            dtTime = System.nanoTime();
                        }
                        // AOP-CALLSECTION
                        android.content.Intent ret = _this.createScreenCaptureIntent();
                        if (bridge.getTp()) {
                            invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                        }
                         // AOP-SETRESULT
                        invocation.setResult(ret);


                    }catch (Throwable throwable) {
                        // AOP-INVOCATION-EXCEPTION
                        invocation.setThrowable(throwable);
                    }
                }
                // When shouldBlock was true the platform method was never called, so what the
                // caller gets depends entirely on resultBridge.
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                // AOP-RETURN-REPLACE
                android.content.Intent ret = (android.content.Intent)bridge.resultBridge(invocation);    
                // A null from resultBridge is returned as null, since casting null always
                // succeeds.
                return ret;
                }else{
                    // Fallback for when the before hook declines. ret is assigned only inside the
                    // try, and any exception leaves through the rethrow below, so ret is always
                    // set by the time it is returned.
                    long dtTime = 0;
                    android.content.Intent ret;
                    if (bridge.getTp()) {
                        dtTime = System.nanoTime();
                    }
                    try {
                         ret= _this.createScreenCaptureIntent();
                    } catch (Throwable throwable) {
                        if (bridge.getTp()) {
                            // The elapsed time in microseconds is recorded and reported even when
                            // the call fails.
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
                    return ret;
                }
        }

    }
    
    // 有参数的函数
    public static android.media.projection.MediaProjection getMediaProjection (android.media.projection.MediaProjectionManager _this,int arg0,android.content.Intent arg1) throws Throwable
    { 
        if (!ConfigManager.getInstance().isEnabled()) {
            return _this.getMediaProjection(arg0, arg1);
        } else{
        Object self = _this;
        // arg0 is boxed to Integer here and read back as an int by getArgI(0) before the call.
        Object[] parameters = new Object[]{arg0, arg1};
        Invocation invocation = new Invocation("android.media.projection.MediaProjectionManager.getMediaProjection(int,android.content.Intent)", self, parameters);
        AopBridge bridge = AopManager.getInstance().getBridge();
         if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                // The read-backs happen inside the try, so a failing conversion is stored on the
                // invocation just like an error from getMediaProjection itself.
                arg0 = (int)invocation.getArgI(0);
                arg1 = (android.content.Intent)invocation.getArgL(1);
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                // AOP-CALLSECTION
                android.media.projection.MediaProjection ret = _this.getMediaProjection(arg0, arg1);
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                }
                // AOP-SETRESULT
                invocation.setResult(ret);
                }catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            // Called even if reading the arguments or the call itself threw, since those errors
            // were caught and stored.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // AOP-RETURN-REPLACE
            android.media.projection.MediaProjection ret = (android.media.projection.MediaProjection)bridge.resultBridge(invocation);    
            // Returns the bridge's result, not necessarily the projection obtained above.
            return ret;
         }else{
                long dtTime = 0;
                android.media.projection.MediaProjection ret;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                try {
                     // In this path the original arg0 and arg1 go straight to the platform method.
                     ret= _this.getMediaProjection(arg0, arg1);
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
                    // Computed only after a normal return; the catch above does the same
                    // calculation before rethrowing.
                    invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                return ret;
         }
        }
   }
   
}
