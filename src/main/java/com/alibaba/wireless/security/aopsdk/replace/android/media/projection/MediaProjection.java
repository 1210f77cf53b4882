package com.alibaba.wireless.security.aopsdk.replace.android.media.projection;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class MediaProjection extends AopBridge {
    
    // 有参数的函数
    public static android.hardware.display.VirtualDisplay createVirtualDisplay (android.media.projection.MediaProjection _this,java.lang.String arg0,int arg1,int arg2,int arg3,int arg4,android.view.Surface arg5,android.hardware.display.VirtualDisplay.Callback arg6,android.os.Handler arg7) throws Throwable
    { 
        if (!ConfigManager.getInstance().isEnabled()) {
            return _this.createVirtualDisplay(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        } else{
        Object self = _this;
        // The four int arguments are boxed to Integer in this Object array; getArgI later reads
        // them back as ints.
        Object[] parameters = new Object[]{arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7};
        // Within the signature key, the nested callback type is written in binary form with a
        // dollar sign, as VirtualDisplay$Callback.
        Invocation invocation = new Invocation("android.media.projection.MediaProjection.createVirtualDisplay(java.lang.String,int,int,int,int,android.view.Surface,android.hardware.display.VirtualDisplay$Callback,android.os.Handler)", self, parameters);
        AopBridge bridge = AopManager.getInstance().getBridge();
         if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                // Each argument is replaced by the invocation's copy at the same index: the string
                // at 0, the ints at 1 to 4, the surface at 5, the callback at 6 and the handler at
                // 7. The index order must therefore match the parameters array above.
                arg0 = (java.lang.String)invocation.getArgL(0);
                arg1 = (int)invocation.getArgI(1);
                arg2 = (int)invocation.getArgI(2);
                arg3 = (int)invocation.getArgI(3);
                arg4 = (int)invocation.getArgI(4);
                arg5 = (android.view.Surface)invocation.getArgL(5);
                arg6 = (android.hardware.display.VirtualDisplay.Callback)invocation.getArgL(6);
                arg7 = (android.os.Handler)invocation.getArgL(7);
                long dtTime = 0;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                // AOP-CALLSECTION
                android.hardware.display.VirtualDisplay ret = _this.createVirtualDisplay(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - dtTime) / 1000;
                }
                // AOP-SETRESULT
                invocation.setResult(ret);
                }catch (Throwable throwable) {
                    invocation.setThrowable(throwable);
                }
            }
            // Runs for blocked, failed and successful calls alike; when the call was blocked, no
            // result was set before this point.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // AOP-RETURN-REPLACE
            android.hardware.display.VirtualDisplay ret = (android.hardware.display.VirtualDisplay)bridge.resultBridge(invocation);    
            // Returns the cast result of resultBridge, which may differ from the VirtualDisplay
            // created above.
            return ret;
         }else{
                long dtTime = 0;
                android.hardware.display.VirtualDisplay ret;
                if (bridge.getTp()) {
                    dtTime = System.nanoTime();
                }
                try {
                     // In this path the caller's original arguments are used, with no read-back.
                     ret= _this.createVirtualDisplay(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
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
                return ret;
         }
        }
   }
   
}
