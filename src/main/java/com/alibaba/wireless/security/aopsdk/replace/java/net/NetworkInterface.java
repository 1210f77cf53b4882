/*
 * Wraps java.net.NetworkInterface.getHardwareAddress in a static method. When the configuration is
 * enabled, the call goes through the bridge from AopManager, which can intercept it and supply its
 * result. When getTp() is true, the call is also timed in microseconds.
 */
package com.alibaba.wireless.security.aopsdk.replace.java.net;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

public class NetworkInterface extends AopBridge {
	// hook java.net.NetworkInterface.getHardwareAddress
	public static byte[] getHardwareAddress(java.net.NetworkInterface owner) throws Throwable 
	{
		boolean doBlock = false;
		if (!ConfigManager.getInstance().isEnabled()) {
			return owner.getHardwareAddress();
		}
		
		Invocation iv = new Invocation("java.net.NetworkInterface.getHardwareAddress()", owner, new Object[0]);
		AopBridge bridge = AopManager.getInstance().getBridge();
		byte[] _this_value_ = new byte[0];
		long before = 0;
		
		// A true result selects the intercepted path, where the bridge decides the returned value;
		// false calls the real method directly and only reports timing.
		doBlock = bridge.callBeforeBridge(iv);
		if (doBlock) {
			if (!iv.shouldBlock()) {
				if (bridge.getTp()) {
					before = System.nanoTime();
				}
				try {
					_this_value_ = owner.getHardwareAddress();
					// Nanoseconds divided by 1000 give microseconds, e.g. 2,500,000 ns becomes
					// 2500.
					if (bridge.getTp()) iv.invokeTimeCost = (System.nanoTime() - before) / 1000;
					iv.setResult(_this_value_);
				} catch (Throwable e) {
					iv.setThrowable(e);
				}
			}
			bridge.callAfterBridge(iv);
			if (bridge.getTp()) bridge.reportTimeCost(iv);
			_this_value_ = (byte[])bridge.resultBridge(iv);
			return _this_value_;
		}
		
		if (bridge.getTp()) {
			before = System.nanoTime();
		}
		try {
			_this_value_ = owner.getHardwareAddress();
		} catch (Throwable e) {
			throw e;
		} finally {
			// Runs on success and on failure, so timing is still reported when the real call
			// throws.
			if (bridge.getTp()) iv.invokeTimeCost = (System.nanoTime() - before) / 1000;
			if (bridge.getTp()) bridge.reportTimeCost(iv);
		}
		
		return _this_value_;
	}
}
