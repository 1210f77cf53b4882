/*
 * Turns on Android StrictMode for either the calling thread or the whole VM, using reflection. The
 * index `which` picks a policy class name and a matching setter name from two parallel arrays. A
 * policy is built through that class's Builder with detectAll and penaltyLog, then passed to the
 * static StrictMode setter. Any reflective failure, including an out-of-range index, is passed to
 * the fatal exception handler instead of being thrown.
 */
package com.uc.util.base.reflect;

import com.uc.util.base.assistant.ExceptionHandler;

import java.lang.reflect.Method;

public class StrictModeUtil {
    
    /**
     * These two constants are the indexes into POLICY_NAMES and SET_POLICY_NAMES, so both arrays
     * must keep the thread entry at 0 and the VM entry at 1.
     */
    public static final int   SM_THEAD_POLICY = 0;
    public static final int   SM_VM_POLICY    = 1;
    public static final String[] POLICY_NAMES      = new String[] { "android.os.StrictMode$ThreadPolicy",
        "android.os.StrictMode$VmPolicy" };
    public static final String[] SET_POLICY_NAMES = new String[] { "setThreadPolicy", "setVmPolicy" };

    /** 设置StrictMode */
    public static void setStrictModePolicy(int which) {
        try {
            Class<?> strictMode = Class.forName("android.os.StrictMode");
            Class<?>[] setPolicyParams = new Class[1];

            // A `which` outside 0..1 throws ArrayIndexOutOfBoundsException here, which the catch
            // below handles.
            setPolicyParams[0] = Class.forName(POLICY_NAMES[which]);

            Method setPolicy = strictMode.getDeclaredMethod(SET_POLICY_NAMES[which], setPolicyParams);

            // params:0
            Class<?> policyBuilder = Class.forName(POLICY_NAMES[which] + "$Builder");
            Method detectAll = policyBuilder.getDeclaredMethod("detectAll");
            Method penaltyLog = policyBuilder.getDeclaredMethod("penaltyLog");

            Object builderInst = policyBuilder.newInstance();

            // Each builder method returns the builder, so the result is reassigned to keep the
            // chain going.
            builderInst = detectAll.invoke(builderInst);
            builderInst = penaltyLog.invoke(builderInst);

            // params:0
            Method build = policyBuilder.getDeclaredMethod("build");
            Object policy = build.invoke(builderInst);

            Object[] setParamsValues = new Object[1];
            setParamsValues[0] = policy;

            // The receiver is null because both setters are static on StrictMode.
            setPolicy.invoke(null, setParamsValues);

        } catch (Exception ex) {
            ExceptionHandler.processFatalException(ex);
        }
    }
}
