/*
 * Static replacements for three CarrierConfigManager getters, each taking the real manager as
 * target and following the same sequence. When ConfigManager reports the feature disabled, the
 * real method is called directly. Otherwise an Invocation records a signature string and the
 * arguments, and the bridge from AopManager runs a before hook. If that hook returns true, the
 * real call runs unless the invocation says to block, its result or throwable is stored on the
 * invocation, the after hook runs, and the caller gets whatever resultBridge yields. If the hook
 * returns false, the real call runs with only timing added.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telephony;

import android.os.PersistableBundle;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;

public class CarrierConfigManager extends AopBridge {
    public static PersistableBundle getConfig (android.telephony.CarrierConfigManager target) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getConfig();
        }
		// The signature names the real method with its full class name and parameter types, such
		// as getConfigForSubId(int) below, and travels with the invocation to every bridge hook.
		String methodSig = "android.telephony.CarrierConfigManager.getConfig()";
		Object[] callArgs = {};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		// This boolean picks the path: true sends the call through the Invocation (blocking check,
		// after hook, resultBridge), false skips to the plain call at the end, where the
		// invocation only carries timing.
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			// When shouldBlock is true the real getConfig is never called, so no result or
			// throwable is set here and the returned bundle comes only from resultBridge.
			if (!invocation.shouldBlock()) {
				PersistableBundle res;
				try {
					if (aopBridge.getTp()) {
						// Timing runs only while getTp() is true; the nanosecond span is divided
						// by 1000 into microseconds, so 2,500,000 ns is stored as 2500.
						timeBegin = System.nanoTime();
					}
					res = target.getConfig();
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
			// The value returned is what resultBridge gives, not necessarily res; a null passes
			// through the cast, while an object of another type makes it throw ClassCastException.
			Object resObject = aopBridge.resultBridge(invocation);
			return (PersistableBundle)resObject;
		}
		PersistableBundle res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getConfig();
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

    public static PersistableBundle getConfigByComponentForSubId (android.telephony.CarrierConfigManager target,java.lang.String p0,int p1) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getConfigByComponentForSubId(p0,p1);
        }
		String methodSig = "android.telephony.CarrierConfigManager.getConfigByComponentForSubId(java.lang.String,int)";
		Object[] callArgs = {p0,p1};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			if (!invocation.shouldBlock()) {
				PersistableBundle res;
				try {
					// Arguments are read back from the invocation after the before hook, so the
					// values it holds at that point reach the real call, not necessarily the
					// caller's p0 and p1; the plain path below uses the originals.
					p0 = (java.lang.String)invocation.getArgL(0);
					p1 = (int)invocation.getArgI(1);
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getConfigByComponentForSubId(p0,p1);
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
			return (PersistableBundle)resObject;
		}
		PersistableBundle res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getConfigByComponentForSubId(p0,p1);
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

    public static PersistableBundle getConfigForSubId (android.telephony.CarrierConfigManager target,int p0) throws Throwable {
        if (!com.alibaba.wireless.security.aopsdk.config.ConfigManager.getInstance().isEnabled()) {
            return target.getConfigForSubId(p0);
        }
		String methodSig = "android.telephony.CarrierConfigManager.getConfigForSubId(int)";
		Object[] callArgs = {p0};
		Invocation invocation = new Invocation(methodSig, target, callArgs);
		AopBridge aopBridge = AopManager.getInstance().getBridge();
		long timeBegin = 0L;
		boolean callBeforeSuccess = aopBridge.callBeforeBridge(invocation);
		if (callBeforeSuccess) {
			if (!invocation.shouldBlock()) {
				PersistableBundle res;
				try {
					p0 = (int)invocation.getArgI(0);
					if (aopBridge.getTp()) {
						timeBegin = System.nanoTime();
					}
					res = target.getConfigForSubId(p0);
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
			return (PersistableBundle)resObject;
		}
		PersistableBundle res;
		try {
			if (aopBridge.getTp()) {
				timeBegin = System.nanoTime();
			}
			res = target.getConfigForSubId(p0);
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
