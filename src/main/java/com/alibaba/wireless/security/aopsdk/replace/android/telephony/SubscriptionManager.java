/*
 * Wraps seven SubscriptionManager queries as static methods that take the platform object as an
 * explicit target, and each follows one pattern. When ConfigManager reports disabled, the call
 * passes straight through. Otherwise the method packs its arguments into an Invocation labelled
 * with the method's signature string and asks the shared AopBridge through callBeforeBridge. If
 * that returns true, the real call runs unless the invocation is blocked, its result or exception
 * is stored on the invocation, callAfterBridge runs, and resultBridge supplies the returned value.
 * If it returns false, the real call runs directly, and elapsed time is still measured and
 * reported when getTp is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.telephony;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * 拦截多卡id相关的调用
 *
 */
public class SubscriptionManager extends AopBridge {


	/**
	 * Intercepts the lookup of one subscription by its int id. The int is boxed into argValues,
	 * and the same Invocation instance is carried through the before step, the platform call, the
	 * after step, the result step and the time report.
	 */
	public static android.telephony.SubscriptionInfo getActiveSubscriptionInfo(android.telephony.SubscriptionManager target, int o1)
			throws Throwable {
		// Checked first, so when interception is disabled no Invocation is built and the bridge is
		// never consulted.
		if(!ConfigManager.getInstance().isEnabled()) {
			return target.getActiveSubscriptionInfo(o1);
		}
		final Object[] argValues = new Object[1];
		argValues[0] = Integer.valueOf(o1);
		// The signature string is the label this Invocation carries for the call, and each wrapper
		// in this class uses its own.
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getActiveSubscriptionInfo(int)",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			// When shouldBlock is true the platform method is skipped and no result is set.
			// callAfterBridge and resultBridge still run, so the caller gets whatever resultBridge
			// produces.
			if (!invocation.shouldBlock()) {
				try {
					// The argument is read back from the invocation instead of using o1, so the
					// value held there after callBeforeBridge is the one that reaches the platform
					// call.
					int argValue0 = invocation.getArgI(0);

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					android.telephony.SubscriptionInfo result = target
							.getActiveSubscriptionInfo(argValue0);
					if (bridge.getTp()) {
						long end = System.nanoTime();
						// Dividing nanoseconds by 1000 gives microseconds, truncated: 2,345,678 ns
						// becomes 2345.
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			// Runs on every intercepted path, whether the call was blocked, succeeded or failed,
			// and always before the time report.
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			// The cast accepts a SubscriptionInfo or null; a value of any other type from
			// resultBridge fails here with ClassCastException.
			return (android.telephony.SubscriptionInfo) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getActiveSubscriptionInfo(o1);
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}


	/**
	 * Same pattern with no arguments, so argValues is empty. The int result is boxed with
	 * Integer.valueOf so it can be stored on the invocation.
	 */
	public static int getActiveSubscriptionInfoCount(android.telephony.SubscriptionManager target)
			throws Throwable {
		if(!ConfigManager.getInstance().isEnabled()) {
			return target.getActiveSubscriptionInfoCount();
		}
		final Object[] argValues = new Object[0];
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getActiveSubscriptionInfoCount()",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					int result = target.getActiveSubscriptionInfoCount();
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(Integer.valueOf(result));
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			Object result = bridge.resultBridge(invocation);
			// A null from resultBridge maps to a count of 0 instead of failing when it is unboxed.
			if (result == null) {
				return 0;
			}
			// Any non-null result must be an Integer, or this cast throws.
			return ((Integer) result).intValue();
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getActiveSubscriptionInfoCount();
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}


	/**
	 * Same flow as getActiveSubscriptionInfo, but o1 is passed to the slot-index lookup and the
	 * call is recorded under its own signature string.
	 */
	public static android.telephony.SubscriptionInfo getActiveSubscriptionInfoForSimSlotIndex(
			android.telephony.SubscriptionManager target, int o1) throws Throwable {
		if(!ConfigManager.getInstance().isEnabled()) {
			return target.getActiveSubscriptionInfoForSimSlotIndex(o1);
		}
		final Object[] argValues = new Object[1];
		argValues[0] = Integer.valueOf(o1);
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(int)",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {
					// As in the id lookup, the slot index comes from the invocation, not from o1.
					int argValue0 = invocation.getArgI(0);

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					android.telephony.SubscriptionInfo result = target
							.getActiveSubscriptionInfoForSimSlotIndex(argValue0);
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			return (android.telephony.SubscriptionInfo) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getActiveSubscriptionInfoForSimSlotIndex(o1);
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}

	/**
	 * 记录并控制多卡id的调用
	 *
	 * @param target
	 * @return list of SubscriptionInfo
	 * @throws Throwable
	 */

	public static java.util.List getActiveSubscriptionInfoList(android.telephony.SubscriptionManager target)
			throws Throwable {
		// Same flow for the raw List of active subscriptions. The list is stored and returned
		// untyped, so its elements are not checked anywhere here.
		if(!ConfigManager.getInstance().isEnabled()) {
			return target.getActiveSubscriptionInfoList();
		}
		final Object[] argValues = new Object[0];
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getActiveSubscriptionInfoList()",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					java.util.List result = target.getActiveSubscriptionInfoList();
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			// Only the cast to List is checked; the element types pass through unchecked.
			return (java.util.List) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getActiveSubscriptionInfoList();
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}

	/**
	 * 记录并防控多卡id的调用
	 *
	 * @param target
	 * @return list of SubscriptionInfo
	 * @throws Throwable
	 */

	public static java.util.List getCompleteActiveSubscriptionInfoList(
			android.telephony.SubscriptionManager target) throws Throwable {
		// Identical flow for the complete list of active subscriptions, recorded under its own
		// signature string.
		if (!ConfigManager.getInstance().isEnabled()) {
			return target.getCompleteActiveSubscriptionInfoList();
		}
		final Object[] argValues = new Object[0];
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getCompleteActiveSubscriptionInfoList()",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					java.util.List result = target.getCompleteActiveSubscriptionInfoList();
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			return (java.util.List) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getCompleteActiveSubscriptionInfoList();
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}

	/**
	 * 记录并防控多卡id的调用
	 *
	 * @param target
	 * @return list of SubscriptionInfo
	 * @throws Throwable
	 */

	public static java.util.List getOpportunisticSubscriptions(android.telephony.SubscriptionManager target)
			throws Throwable {
		// Identical flow for opportunistic subscriptions, with no arguments recorded.
		if (!ConfigManager.getInstance().isEnabled()) {
			return target.getOpportunisticSubscriptions();
		}
		final Object[] argValues = new Object[0];
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getOpportunisticSubscriptions()",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					java.util.List result = target.getOpportunisticSubscriptions();
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			return (java.util.List) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				return target.getOpportunisticSubscriptions();
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}


	/**
	 * The only wrapper with an object argument: the ParcelUuid group id is stored in argValues as
	 * it is, without boxing.
	 */
	public static java.util.List getSubscriptionsInGroup(android.telephony.SubscriptionManager target,
			android.os.ParcelUuid o1) throws Throwable {
		if(!ConfigManager.getInstance().isEnabled()) {
			return target.getSubscriptionsInGroup(o1);
		}
		final Object[] argValues = new Object[1];
		argValues[0] = o1;
		final Invocation invocation = new Invocation(
				"android.telephony.SubscriptionManager.getSubscriptionsInGroup(android.os.ParcelUuid)",
				target, argValues);

		AopBridge bridge = AopManager.getInstance().getBridge();
		long start = 0;
		if (bridge.callBeforeBridge(invocation)) {
			if (!invocation.shouldBlock()) {
				try {
					// getArgL returns Object, hence the cast. If the invocation holds a value of
					// another type after callBeforeBridge, the ClassCastException is raised inside
					// the try, caught below and stored as the invocation's throwable, and the
					// platform method is not called.
					android.os.ParcelUuid argValue0 = (android.os.ParcelUuid) invocation.getArgL(0);

					if (bridge.getTp()) {
						start = System.nanoTime();
					}
					java.util.List result = target.getSubscriptionsInGroup(argValue0);
					if (bridge.getTp()) {
						long end = System.nanoTime();
						invocation.invokeTimeCost = (end - start) / 1000;
					}

					invocation.setResult(result);
				} catch (Throwable e) {
					invocation.setThrowable(e);
				}
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}
			return (java.util.List) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				start = System.nanoTime();
			}
			try {
				// The bypass path passes the original o1 to the platform method unchanged.
				return target.getSubscriptionsInGroup(o1);
			} finally {
				if (bridge.getTp()) {
					long end = System.nanoTime();
					invocation.invokeTimeCost = (end - start) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
			}
		}
	}
}
