/*
 * Static replacements for SubscriptionInfo.getIccId and getNumber, each taking the real
 * SubscriptionInfo as target. Unless ConfigManager reports the feature disabled, each call builds
 * an Invocation and passes it to the bridge from AopManager. When the before hook returns true,
 * the real getter runs unless the invocation is blocked, its string or throwable goes onto the
 * invocation, and after the after hook the caller gets what resultBridge returns. When it returns
 * false, the getter is called directly with optional timing.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telephony;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;

public class SubscriptionInfo extends AopBridge {
    public static java.lang.String getIccId (android.telephony.SubscriptionInfo target) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getIccId();
        }
		String methodSig = "android.telephony.SubscriptionInfo.getIccId()";
		Object[] callArgs = {};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		// Hooks run in a fixed order on one Invocation: callBeforeBridge, the optional real call,
		// callAfterBridge, reportTimeCost while getTp() is true, and resultBridge last, so the
		// after hook sees whatever result or throwable was stored.
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			// A blocked call leaves the result unset here, so the caller's string depends only on
			// resultBridge.
			if (!invocation.shouldBlock()) {
				java.lang.String res;
				try {
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getIccId();
					if (aopBridge.getTp()) {
						invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
					}
					invocation.setResult(res);
				} catch (Throwable throwable) {
					// Storing the throwable keeps the after hook and resultBridge running even
					// when getIccId fails.
					invocation.setThrowable(throwable);
				}
			}
			aopBridge.callAfterBridge(invocation);
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
			Object resObject = aopBridge.resultBridge(invocation);
			return (java.lang.String)resObject;
		}
		java.lang.String res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getIccId();
		} finally {
			if (aopBridge.getTp()) {
				// Measured in the finally block, so a failing getIccId still has its duration, in
				// microseconds, reported before the exception leaves this method.
				invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
			}
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
		}
		return res;
	}

    public static java.lang.String getNumber (android.telephony.SubscriptionInfo target) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getNumber();
        }
		String methodSig = "android.telephony.SubscriptionInfo.getNumber()";
		Object[] callArgs = {};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		// Same flow as getIccId: a true return takes the hooked path, a false one the plain timed
		// call below.
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			if (!invocation.shouldBlock()) {
				java.lang.String res;
				try {
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getNumber();
					if (aopBridge.getTp()) {
						invocation.invokeTimeCost = (System.nanoTime() - timeBegin)/1000;
					}
					invocation.setResult(res);
				} catch (Throwable throwable) {
					// The failure is kept on the invocation instead of being thrown here.
					invocation.setThrowable(throwable);
				}
			}
			aopBridge.callAfterBridge(invocation);
			if (aopBridge.getTp()) {
				aopBridge.reportTimeCost(invocation);
			}
			Object resObject = aopBridge.resultBridge(invocation);
			// A null from resultBridge reaches the caller unchanged.
			return (java.lang.String)resObject;
		}
		java.lang.String res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getNumber();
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
