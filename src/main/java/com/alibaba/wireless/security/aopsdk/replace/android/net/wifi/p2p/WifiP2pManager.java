package com.alibaba.wireless.security.aopsdk.replace.android.net.wifi.p2p;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Declares no fields, so each call builds its own Invocation. The static methods share nothing
 * beyond the singletons they fetch on every call.
 */
public class WifiP2pManager extends AopBridge {

	/**
	 * Wraps addLocalService. The three arguments keep their platform order, and that order is also
	 * their index in the invocation's argument array.
	 */
	public static void addLocalService(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, WifiP2pServiceInfo servInfo, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
// Disabled fast path: no Invocation is built, no bridge is fetched and no time is measured. Any
// exception from the platform reaches the caller directly.
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.addLocalService(channel,servInfo,listener);return;
}
// The key is the full platform signature, with nested types written using '$'. Overloads therefore
// get distinct keys, and the Object array fixes indices 0, 1 and 2 for getArgL below.
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.addLocalService(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.nsd.WifiP2pServiceInfo,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,servInfo,listener});
// The bridge is fetched only after the enabled check, so a disabled configuration never touches
// AopManager.
AopBridge bridge = AopManager.getInstance().getBridge();
// A false result skips both the block decision and callAfterBridge, and falls through to the plain
// timed call further down.
if(bridge.callBeforeBridge(invocation)) {
	// In the blocked case the platform method is never invoked and no result is set here. The
	// after hooks, time report and resultBridgeV still run, so every hook sees the call complete.
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		// invokeTimeCost is never assigned on the blocked path, so whatever the invocation holds
		// by default is what gets reported.
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			// Arguments are read back from the invocation rather than taken from the parameters,
			// so the values the invocation holds after callBeforeBridge are what the platform
			// receives. A value of the wrong type makes the cast throw, and the catch below
			// records that like any other failure.
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final WifiP2pServiceInfo xiaoaopl_servInfo1 = (WifiP2pServiceInfo) invocation.getArgL(1);
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener2 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(2);
			long startTime = 0;
			if(bridge.getTp()){
				// Timing is taken only when getTp is true; otherwise startTime stays 0 and the
				// difference below is never computed.
				startTime = System.nanoTime();
			}
			aopTarget.addLocalService(xiaoaopl_channel0,xiaoaopl_servInfo1,xiaoaopl_listener2);
			if(bridge.getTp()){
				// Nanoseconds divided by 1000 give microseconds, truncated. For example 2,500,000
				// ns becomes 2500, and 999 ns becomes 0.
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			// The platform method is void, so null is the only result recorded on success.
			invocation.setResult(null);
		} catch (Throwable t) {
			// The failure is stored, not rethrown here. The method itself returns normally
			// afterwards, so the caller sees the exception only if resultBridgeV raises it.
			invocation.setThrowable(t);
		}
		// Runs after both success and failure, so after hooks can inspect either the null result
		// or the recorded throwable.
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	// Path taken when callBeforeBridge declines: the original parameters are used as given, and
	// neither callAfterBridge nor resultBridgeV is called.
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Any exception propagates to the caller unchanged, after the finally block below has
		// recorded and reported the time.
		aopTarget.addLocalService(channel,servInfo,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		// Putting timing in finally means a failing call still gets its cost measured and
		// reported.
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps connect with the same flow as addLocalService; the WifiP2pConfig sits at index 1 and
	 * the ActionListener at index 2.
	 */
	public static void connect(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, WifiP2pConfig config, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.connect(channel,config,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.connect(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pConfig,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,config,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			// The argument values come from the invocation's slots, so a before hook's replacement
			// config or listener is what connect receives.
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final WifiP2pConfig xiaoaopl_config1 = (WifiP2pConfig) invocation.getArgL(1);
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener2 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(2);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			aopTarget.connect(xiaoaopl_channel0,xiaoaopl_config1,xiaoaopl_listener2);
			if(bridge.getTp()){
				// Microseconds again, e.g. 1,234,567 ns gives 1234.
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Uses the untouched caller arguments, since no before hook ran on this path.
		aopTarget.connect(channel,config,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * The three-argument createGroup overload, carrying a WifiP2pConfig at index 1. Its signature
	 * key differs from the two-argument overload below, so the bridge can tell the two apart.
	 */
	public static void createGroup(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, WifiP2pConfig config, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.createGroup(channel,config,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.createGroup(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pConfig,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,config,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			// Indices 0, 1 and 2 match the array order built for this overload's Invocation.
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final WifiP2pConfig xiaoaopl_config1 = (WifiP2pConfig) invocation.getArgL(1);
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener2 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(2);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			aopTarget.createGroup(xiaoaopl_channel0,xiaoaopl_config1,xiaoaopl_listener2);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through call for the overload that takes a config.
		aopTarget.createGroup(channel,config,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * The two-argument createGroup overload. There is no config, so the ActionListener moves to
	 * index 1 and the argument array has two slots.
	 */
	public static void createGroup(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.createGroup(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.createGroup(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
// Index 1 here is the listener, not a config as in the three-argument overload; reading index 2
// would fall outside this array.
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			aopTarget.createGroup(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through call with no config.
		aopTarget.createGroup(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps discoverPeers, with the channel at index 0 and the ActionListener at index 1.
	 */
	public static void discoverPeers(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.discoverPeers(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.discoverPeers(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			// Only this synchronous call is timed; anything delivered later to the listener falls
			// outside the measured interval.
			aopTarget.discoverPeers(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Exceptions from discoverPeers propagate once timing has been recorded.
		aopTarget.discoverPeers(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps discoverServices with the same two-argument layout as discoverPeers; only the
	 * signature key and target method differ.
	 */
	public static void discoverServices(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.ActionListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.discoverServices(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.discoverServices(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$ActionListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final android.net.wifi.p2p.WifiP2pManager.ActionListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.ActionListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			// The channel and listener come from the invocation slots filled at construction or
			// changed by a before hook.
			aopTarget.discoverServices(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through path for discoverServices.
		aopTarget.discoverServices(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps requestDeviceInfo, whose index 1 holds a DeviceInfoListener rather than an
	 * ActionListener. The cast below must match that type.
	 */
	public static void requestDeviceInfo(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.DeviceInfoListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.requestDeviceInfo(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.requestDeviceInfo(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$DeviceInfoListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
final android.net.wifi.p2p.WifiP2pManager.DeviceInfoListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.DeviceInfoListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			// The invocation records null as the result; anything the platform later hands to the
			// listener does not pass through the invocation here.
			aopTarget.requestDeviceInfo(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			// Null because the method is void, even though it requests data; the data travels only
			// through the listener.
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through call for requestDeviceInfo.
		aopTarget.requestDeviceInfo(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps requestGroupInfo, with a GroupInfoListener at index 1.
	 */
	public static void requestGroupInfo(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.GroupInfoListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.requestGroupInfo(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.requestGroupInfo(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$GroupInfoListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
// Casting to GroupInfoListener means a before hook must keep a value of that type in slot 1, or
// the platform call is skipped and the cast failure is recorded.
final android.net.wifi.p2p.WifiP2pManager.GroupInfoListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.GroupInfoListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			// The timed region covers only this call, not any later listener callback.
			aopTarget.requestGroupInfo(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through call for requestGroupInfo.
		aopTarget.requestGroupInfo(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

	/**
	 * Wraps requestPeers, with a PeerListListener at index 1. It is the last of the eight wrappers
	 * and follows the same before, block, invoke, after and report order.
	 */
	public static void requestPeers(android.net.wifi.p2p.WifiP2pManager aopTarget, android.net.wifi.p2p.WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pManager.PeerListListener listener) throws Throwable {
if(!ConfigManager.getInstance().isEnabled()){
aopTarget.requestPeers(channel,listener);return;
}
Invocation invocation = new Invocation("android.net.wifi.p2p.WifiP2pManager.requestPeers(android.net.wifi.p2p.WifiP2pManager$Channel,android.net.wifi.p2p.WifiP2pManager$PeerListListener)",
	aopTarget, new Object[]{channel,listener});
AopBridge bridge = AopManager.getInstance().getBridge();
if(bridge.callBeforeBridge(invocation)) {
	if(invocation.shouldBlock()){
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	} else {
		try{
			final android.net.wifi.p2p.WifiP2pManager.Channel xiaoaopl_channel0 = (android.net.wifi.p2p.WifiP2pManager.Channel) invocation.getArgL(0);
// Slot 1 must hold a PeerListListener, or the cast fails and the failure is recorded instead of
// calling the platform.
final android.net.wifi.p2p.WifiP2pManager.PeerListListener xiaoaopl_listener1 = (android.net.wifi.p2p.WifiP2pManager.PeerListListener) invocation.getArgL(1);
			long startTime = 0;
			if(bridge.getTp()){
				startTime = System.nanoTime();
			}
			aopTarget.requestPeers(xiaoaopl_channel0,xiaoaopl_listener1);
			if(bridge.getTp()){
				long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
				invocation.invokeTimeCost = invokeTimeCost;
			}
			// Void platform method, so null is recorded as the result.
			invocation.setResult(null);
		} catch (Throwable t) {
			invocation.setThrowable(t);
		}
		bridge.callAfterBridge(invocation);
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
		bridge.resultBridgeV(invocation);
	}
} else {
	long startTime = 0;
	if(bridge.getTp()){
		startTime = System.nanoTime();
	}
	try{
		// Pass-through call; timing is still reported from the finally block even when it throws.
		aopTarget.requestPeers(channel,listener);
	} catch (Throwable t) {
		throw t;
	} finally {
		if(bridge.getTp()){
			long invokeTimeCost = (System.nanoTime() - startTime) / 1000;
			invocation.invokeTimeCost = invokeTimeCost;
		}
		if(bridge.getTp()) {
			bridge.reportTimeCost(invocation);
		}
	}
}}

}
