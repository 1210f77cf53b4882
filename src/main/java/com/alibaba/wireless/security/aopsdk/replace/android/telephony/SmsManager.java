/*
 * Static replacements for two SmsManager getters that route each call through the AopManager
 * bridge when ConfigManager reports the feature enabled, and call the real method directly
 * otherwise. With the bridge, a before hook chooses between two paths. On the hooked path the real
 * call may be blocked, its outcome is recorded on an Invocation, an after hook runs and
 * resultBridge supplies the return value. On the plain path the real call is only timed. Timings
 * are in microseconds and are reported only while getTp() is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telephony;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;

public class SmsManager extends AopBridge {
    public static int getSmsCapacityOnIcc (android.telephony.SmsManager target) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getSmsCapacityOnIcc();
        }
		String methodSig = "android.telephony.SmsManager.getSmsCapacityOnIcc()";
		Object[] callArgs = {};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		// A false return skips the hooks and the blocking check entirely; only the timed plain
		// call at the end runs.
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			if (!invocation.shouldBlock()) {
				int res;
				try {
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getSmsCapacityOnIcc();
					if (aopBridge.getTp()) {
						invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
					}
					// The int is boxed to an Integer when stored on the invocation.
					invocation.setResult(res);
				} catch (Throwable throwable) {
					invocation.setThrowable(throwable);
				}
			}
			aopBridge.callAfterBridge(invocation);
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
			Object resObject = aopBridge.resultBridge(invocation);
			// resultBridge returns an Object, so a null maps to 0 instead of failing on unboxing;
			// a value that is not an Integer would throw ClassCastException at the cast.
			if (resObject != null) {
				return (int)resObject;
			}
			return 0;
		}
		int res;
		// Exceptions from the real call propagate from here, after the finally block has still
		// measured and reported the time.
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getSmsCapacityOnIcc();
		} finally {
			if (aopBridge.getTp()) {
				invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
			}
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
		}
		return res;
	}

    public static java.lang.String getSmscAddress (android.telephony.SmsManager target) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getSmscAddress();
        }
		String methodSig = "android.telephony.SmsManager.getSmscAddress()";
		Object[] callArgs = {};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			if (!invocation.shouldBlock()) {
				java.lang.String res;
				try {
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getSmscAddress();
					if (aopBridge.getTp()) {
						invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
					}
					invocation.setResult(res);
				} catch (Throwable throwable) {
					invocation.setThrowable(throwable);
				}
			}
			aopBridge.callAfterBridge(invocation);
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
			Object resObject = aopBridge.resultBridge(invocation);
			// Unlike the int getter above, a null from resultBridge is returned as is.
			return (java.lang.String)resObject;
		}
		java.lang.String res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getSmscAddress();
		} finally {
			if (aopBridge.getTp()) {
				invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
			}
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
		}
		return res;
	}
}
