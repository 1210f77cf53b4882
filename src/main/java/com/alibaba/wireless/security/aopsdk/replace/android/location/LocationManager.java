/*
 * Wraps calls to android.location.LocationManager instance methods so that a shared AopBridge can
 * inspect, replace or block their arguments and time them around the platform call. Each static
 * method takes the target manager first, followed by the original arguments. When ConfigManager
 * reports the feature disabled, the method just forwards the call. Otherwise it packs the call
 * into an Invocation named by a full signature string and asks the bridge whether to intercept. On
 * the intercepted path it re-reads the arguments from the Invocation, runs the real method, stores
 * the result or Throwable there, runs the after-hook, and returns what the bridge yields. When the
 * bridge declines, the caller's own arguments are used and failures propagate directly; timing is
 * measured and reported only while getTp() is true.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.location;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Every member is a static entry point mirroring one overload of the platform LocationManager, and
 * all share the same three-branch structure: disabled, intercepted and pass-through. A change to
 * that structure has to be repeated in each method to keep them consistent.
 */
public class LocationManager extends AopBridge {

	/**
	 * Intercepts registerGnssStatusCallback(GnssStatus.Callback, Handler) and returns its boolean
	 * outcome. The callback sits in argument slot 0 and the handler in slot 1, matching the order
	 * in the signature string, so a hook that replaces an argument must use those indices. On the
	 * intercepted path the caller gets whatever boolean resultBridge yields, not the platform's
	 * value directly.
	 */
	public static boolean registerGnssStatusCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssStatus.Callback callback, android.os.Handler handler) throws java.lang.Throwable {
        // The disabled check comes first, so when the feature is off no Invocation is allocated
        // and the bridge is never consulted. The platform call then behaves exactly as if
        // unwrapped, including any exception it throws.
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssStatusCallback(callback, handler);
        }
        // The signature string uses fully qualified parameter types and $ for nested classes, as
        // in GnssStatus$Callback, the binary class-name form. It is what distinguishes this
        // overload from the two other registerGnssStatusCallback overloads in this class, so it
        // must list the parameter types exactly as declared.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssStatusCallback(android.location.GnssStatus$Callback,android.os.Handler)",
            android_location_LocationManager, new Object[] {callback, handler});
        // The bridge is fetched from the AopManager singleton on every call rather than held in a
        // field, so whichever bridge is installed at call time handles this invocation.
        AopBridge bridge = AopManager.getInstance().getBridge();
        // startTime keeps 0 unless a getTp() check sets it, and it is only subtracted inside
        // blocks guarded by a getTp() check.
        long startTime = 0;
        // A true answer from callBeforeBridge sends the call through the hook path, where failures
        // of the real method are captured instead of thrown here. A false answer falls through to
        // the else branch, which calls the platform directly with the caller's original arguments.
        if (bridge.callBeforeBridge(invocation)) {
            // When the before-hook has marked the invocation as blocked, the platform method is
            // skipped: no result or Throwable is stored here and invokeTimeCost is not assigned.
            // The after-hook, the time report and resultBridge still run, so the returned value
            // comes solely from the bridge.
            if (!invocation.shouldBlock()) {
                try {
                    // Arguments are re-read from the Invocation rather than taken from the
                    // parameters, so a before-hook that replaced slot 0 or 1 changes what the
                    // platform receives. If a hook stored an object of another type, the cast
                    // throws ClassCastException, and the catch below records it like a platform
                    // failure.
                    android.location.GnssStatus.Callback callbackNew = (android.location.GnssStatus.Callback) invocation.getArgL(0);
                    android.os.Handler handlerNew = (android.os.Handler) invocation.getArgL(1);
                    // The clock starts after argument extraction, so only the platform call itself
                    // is measured, not the casts or the hook work done earlier.
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    boolean result = android_location_LocationManager.registerGnssStatusCallback(callbackNew, handlerNew);
                    if(bridge.getTp()) {
                        // Nanoseconds become microseconds by integer division, which truncates: a
                        // call taking 1,234,567 ns is stored as 1234. This assignment is reached
                        // only when the platform call returns normally, so a throwing call never
                        // writes invokeTimeCost here.
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    // The primitive boolean is autoboxed to Boolean when stored, which is the type
                    // the cast after resultBridge expects to get back.
                    invocation.setResult(result);
                } catch (Throwable t) {
                    // Catching Throwable keeps every error inside the Invocation, including ones
                    // raised by the argument casts, so the after-hook always runs. Whether the
                    // caller ever sees the error depends on what the bridge does with it.
                    invocation.setThrowable(t);
                }
            }
            // callAfterBridge runs only after the outcome of this attempt is recorded (result,
            // Throwable, or nothing if blocked), so the after-hook observes that final state.
            bridge.callAfterBridge(invocation);
            // The report is made for a blocked call too, even though this method did not assign
            // invokeTimeCost in that case.
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The null check matters because the conditional unboxes its Boolean branch: without
            // it, a null from resultBridge would raise NullPointerException in the caller. With
            // it, null yields false, while a non-null value that is not a Boolean fails the cast.
            Object result = bridge.resultBridge(invocation);
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssStatusCallback(callback, handler);
            } catch(Throwable t) {
                // The Throwable is rethrown unchanged, so the caller sees the platform's own
                // exception type; the finally block still runs before it leaves this method.
                throw t;
            } finally {
                // Putting the timing in finally means a failing call is still measured and
                // reported, unlike the intercepted path, where a throwing call skips the
                // invokeTimeCost assignment.
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Single-argument variant of GNSS status registration. The callback is the only entry in the
	 * argument array, at slot 0, and the boolean it returns follows the same null-to-false rule as
	 * the Handler variant above.
	 */
	public static boolean registerGnssStatusCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssStatus.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssStatusCallback(callback);
        }
        // Differs from the Handler overload's string only in its parameter list, which is the one
        // place in the Invocation that tells the bridge which overload was called.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssStatusCallback(android.location.GnssStatus$Callback)",
            android_location_LocationManager, new Object[] {callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Reading slot 0 from the Invocation lets a before-hook substitute a different
                    // callback object; using the parameter here would bypass such a substitution.
                    android.location.GnssStatus.Callback callbackNew = (android.location.GnssStatus.Callback) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    boolean result = android_location_LocationManager.registerGnssStatusCallback(callbackNew);
                    if(bridge.getTp()) {
                        // For example, 350,000 ns elapsed is stored as 350 microseconds, and
                        // anything under 1000 ns is stored as 0.
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // If the platform returned true but resultBridge hands back Boolean.FALSE, the caller
            // sees false; if it hands back null, the caller also sees false.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The parameter itself goes to the platform here, so any value a before-hook might
                // have written into the Invocation has no effect on this branch.
                return android_location_LocationManager.registerGnssStatusCallback(callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor-based GNSS status registration. Here the executor occupies slot 0 and the callback
	 * slot 1, the reverse of the Handler overload, where the callback comes first.
	 */
	public static boolean registerGnssStatusCallback(android.location.LocationManager android_location_LocationManager, java.util.concurrent.Executor executor, android.location.GnssStatus.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssStatusCallback(executor, callback);
        }
        // The parameter order in this string, Executor before GnssStatus$Callback, is the same
        // order as the argument array built beside it, so slot indices line up with the listed
        // types.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssStatusCallback(java.util.concurrent.Executor,android.location.GnssStatus$Callback)",
            android_location_LocationManager, new Object[] {executor, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // A hook written for the Handler overload's indices would, on this overload,
                    // find the executor at slot 0 where it expects the callback, and the cast
                    // below would then fail inside the try block.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(0);
                    android.location.GnssStatus.Callback callbackNew = (android.location.GnssStatus.Callback) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform call gets the possibly replaced executor and callback, so
                    // callbacks run on whichever executor is in slot 0 at this point.
                    boolean result = android_location_LocationManager.registerGnssStatusCallback(executorNew, callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // Returns false when the bridge produces null, whether or not the platform call above
            // ran.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            // With the bridge declining, this is a plain forward that only adds timing around the
            // platform call.
            try {
                return android_location_LocationManager.registerGnssStatusCallback(executor, callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Wraps the five-argument getCurrentLocation, which returns nothing directly. The platform
	 * later delivers the location to the Consumer through the Executor, so the time recorded here
	 * covers only the request call, not the arrival of a location.
	 */
	public static void getCurrentLocation(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.location.LocationRequest locationRequest, android.os.CancellationSignal cancellationSignal, java.util.concurrent.Executor executor, java.util.function.Consumer consumer) throws java.lang.Throwable {
        // Because the method is void, the disabled branch needs an explicit return to keep it from
        // falling into the interception code below.
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.getCurrentLocation(string, locationRequest, cancellationSignal, executor, consumer);
            return;
        }
        // The argument array keeps the declaration order: string, LocationRequest,
        // CancellationSignal, Executor and Consumer occupy slots 0 to 4.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.getCurrentLocation(java.lang.String,android.location.LocationRequest,android.os.CancellationSignal,java.util.concurrent.Executor,java.util.function.Consumer)",
            android_location_LocationManager, new Object[] {string, locationRequest, cancellationSignal, executor, consumer});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            // A blocked call never hands the Consumer to the platform from this method, so the
            // caller's Consumer receives nothing through this path.
            if (!invocation.shouldBlock()) {
                try {
                    // Each slot is cast back to its declared type, and the raw Consumer type is
                    // kept as in the wrapped signature. A hook may therefore substitute any of the
                    // five objects, such as a different Consumer or CancellationSignal.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.location.LocationRequest locationRequestNew = (android.location.LocationRequest) invocation.getArgL(1);
                    android.os.CancellationSignal cancellationSignalNew = (android.os.CancellationSignal) invocation.getArgL(2);
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(3);
                    java.util.function.Consumer consumerNew = (java.util.function.Consumer) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Cancelling through the CancellationSignal in slot 2 acts on the request made
                    // here, which may differ from the caller's signal if a hook replaced it.
                    android_location_LocationManager.getCurrentLocation(stringNew, locationRequestNew, cancellationSignalNew, executorNew, consumerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    // setResult(null) records that the void call completed, as opposed to the
                    // catch below, which stores a Throwable instead.
                    invocation.setResult(null);
                } catch (Throwable t) {
                    // A failure from the platform, or from one of the five casts above, ends up
                    // here and is not thrown to the caller at this point.
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV is the void counterpart of resultBridge. Nothing is returned to the
            // caller, so the visible effects are the platform call above, if it ran, and whatever
            // resultBridgeV does.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The caller's five arguments go to the platform unchanged, and any exception
                // propagates after the finally block has reported the timing.
                android_location_LocationManager.getCurrentLocation(string, locationRequest, cancellationSignal, executor, consumer);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Same as the overload above minus the LocationRequest, so every later argument shifts down
	 * one slot: the CancellationSignal is slot 1, the Executor slot 2 and the Consumer slot 3.
	 */
	public static void getCurrentLocation(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.os.CancellationSignal cancellationSignal, java.util.concurrent.Executor executor, java.util.function.Consumer consumer) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.getCurrentLocation(string, cancellationSignal, executor, consumer);
            return;
        }
        // This signature string has no LocationRequest entry, which is the only textual difference
        // from the five-argument getCurrentLocation string.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.getCurrentLocation(java.lang.String,android.os.CancellationSignal,java.util.concurrent.Executor,java.util.function.Consumer)",
            android_location_LocationManager, new Object[] {string, cancellationSignal, executor, consumer});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is the string in both getCurrentLocation overloads; the remaining
                    // indices must follow this overload's shorter list.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.os.CancellationSignal cancellationSignalNew = (android.os.CancellationSignal) invocation.getArgL(1);
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(2);
                    java.util.function.Consumer consumerNew = (java.util.function.Consumer) invocation.getArgL(3);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    android_location_LocationManager.getCurrentLocation(stringNew, cancellationSignalNew, executorNew, consumerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    // A null result is stored even though the location itself arrives later
                    // through the Consumer; the Invocation records only that the request call
                    // returned.
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The method returns normally after resultBridgeV unless resultBridgeV itself throws.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Exceptions from the platform reach the caller unchanged here, while on the
                // intercepted path they would be held in the Invocation instead.
                android_location_LocationManager.getCurrentLocation(string, cancellationSignal, executor, consumer);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * First of the requestLocationUpdates overloads, taking a long and a float ahead of the
	 * Criteria, listener and Looper. The primitives are autoboxed into Long and Float when the
	 * argument array is built and are read back with primitive getters.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, long l, float f, android.location.Criteria criteria, android.location.LocationListener locationListener, android.os.Looper looper) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(l, f, criteria, locationListener, looper);
            return;
        }
        // The primitive parameters appear as long and float in the string, while the array
        // alongside holds their boxed forms.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(long,float,android.location.Criteria,android.location.LocationListener,android.os.Looper)",
            android_location_LocationManager, new Object[] {l, f, criteria, locationListener, looper});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The long is read from slot 0 with getArgJ and the float from slot 1 with
                    // getArgF. A value of 60000 for l is stored as a Long and comes back as 60000
                    // unless a hook replaced it.
                    long lNew = invocation.getArgJ(0);
                    float fNew = invocation.getArgF(1);
                    android.location.Criteria criteriaNew = (android.location.Criteria) invocation.getArgL(2);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(3);
                    // The Looper at slot 4 is the last argument. The platform delivers listener
                    // callbacks through that Looper, so replacing it changes the thread on which
                    // the listener runs.
                    android.os.Looper looperNew = (android.os.Looper) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform registers whichever listener is in slot 3 at this point; if a
                    // hook substituted one, the caller's own listener is not the one registered by
                    // this call.
                    android_location_LocationManager.requestLocationUpdates(lNew, fNew, criteriaNew, locationListenerNew, looperNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    // Storing null marks the void registration as complete, so the Invocation can
                    // be told apart from a failed or blocked one by whether a result or Throwable
                    // was set.
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // Like every void wrapper here, control returns to the caller after resultBridgeV with
            // no value.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // On the pass-through branch the long and float are passed as primitives, with no
                // boxing, since no Invocation arguments are read.
                android_location_LocationManager.requestLocationUpdates(l, f, criteria, locationListener, looper);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor counterpart of the Looper overload above. The Executor now sits at slot 3 and the
	 * listener at slot 4, reversing the listener's position relative to the Looper overload.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, long l, float f, android.location.Criteria criteria, java.util.concurrent.Executor executor, android.location.LocationListener locationListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(l, f, criteria, executor, locationListener);
            return;
        }
        // The primitives are boxed as Long at slot 0 and Float at slot 1, just as in the Looper
        // overload, so those indices are shared between the two.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(long,float,android.location.Criteria,java.util.concurrent.Executor,android.location.LocationListener)",
            android_location_LocationManager, new Object[] {l, f, criteria, executor, locationListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    long lNew = invocation.getArgJ(0);
                    float fNew = invocation.getArgF(1);
                    android.location.Criteria criteriaNew = (android.location.Criteria) invocation.getArgL(2);
                    // Because the Executor and listener swap places compared with the Looper
                    // overload, a hook must check which signature it received before treating slot
                    // 3 as the listener.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(3);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Listener callbacks from this registration run on the Executor taken from
                    // slot 3.
                    android_location_LocationManager.requestLocationUpdates(lNew, fNew, criteriaNew, executorNew, locationListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV finishes the intercepted path, and no value reaches the caller from
            // either branch.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestLocationUpdates(l, f, criteria, executor, locationListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * PendingIntent variant with Criteria: four arguments, where updates are delivered through the
	 * PendingIntent at slot 3 instead of a listener.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, long l, float f, android.location.Criteria criteria, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(l, f, criteria, pendingIntent);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(long,float,android.location.Criteria,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {l, f, criteria, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slots 0 and 1 again hold the boxed long and float, read back as primitives
                    // before the Criteria at slot 2.
                    long lNew = invocation.getArgJ(0);
                    float fNew = invocation.getArgF(1);
                    android.location.Criteria criteriaNew = (android.location.Criteria) invocation.getArgL(2);
                    // The PendingIntent is read from slot 3, so a hook may redirect where updates
                    // go by storing a different PendingIntent there.
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(3);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform call receives the values as they stand after the before-hook,
                    // even if they are identical to the caller's.
                    android_location_LocationManager.requestLocationUpdates(lNew, fNew, criteriaNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The caller receives no value, and whether a captured platform failure surfaces
            // depends on resultBridgeV.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestLocationUpdates(l, f, criteria, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Overload with the string first. Putting the string at slot 0 pushes the long to slot 1 and
	 * the float to slot 2, with the listener at slot 3.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, long l, float f, android.location.LocationListener locationListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, l, f, locationListener);
            return;
        }
        // The string's position at the head of the parameter list is what separates this signature
        // from the Criteria-based overloads taking the same long and float.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,long,float,android.location.LocationListener)",
            android_location_LocationManager, new Object[] {string, l, f, locationListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 holds the string object, not a primitive, so it is read with getArgL
                    // and cast to String.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    // The primitive indices shift here: getArgJ(1) and getArgF(2) instead of
                    // getArgJ(0) and getArgF(1) as in the Criteria overloads.
                    long lNew = invocation.getArgJ(1);
                    float fNew = invocation.getArgF(2);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(3);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // No Looper or Executor is passed, so the platform chooses how the listener's
                    // callbacks are dispatched.
                    android_location_LocationManager.requestLocationUpdates(stringNew, lNew, fNew, locationListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Pass-through with the caller's original string, long, float and listener; the
                // timing in finally covers both normal return and exception.
                android_location_LocationManager.requestLocationUpdates(string, l, f, locationListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Adds a Looper at slot 4 to the previous overload; the string, long, float and listener keep
	 * slots 0 to 3.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, long l, float f, android.location.LocationListener locationListener, android.os.Looper looper) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, l, f, locationListener, looper);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,long,float,android.location.LocationListener,android.os.Looper)",
            android_location_LocationManager, new Object[] {string, l, f, locationListener, looper});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The slot layout for the first four arguments is identical to the previous
                    // overload, so only slot 4 is new.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    long lNew = invocation.getArgJ(1);
                    float fNew = invocation.getArgF(2);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(3);
                    // The Looper at slot 4 determines where listener callbacks are dispatched by
                    // the platform call below.
                    android.os.Looper looperNew = (android.os.Looper) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Every argument comes from the Invocation, so this line uses the hooked
                    // values for all five parameters.
                    android_location_LocationManager.requestLocationUpdates(stringNew, lNew, fNew, locationListenerNew, looperNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV closes the intercepted path; the caller sees no return value.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestLocationUpdates(string, l, f, locationListener, looper);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor variant with the string first: string, long, float, Executor and listener occupy
	 * slots 0 to 4, so the listener moves to slot 4 compared with the Looper overload.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, long l, float f, java.util.concurrent.Executor executor, android.location.LocationListener locationListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, l, f, executor, locationListener);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,long,float,java.util.concurrent.Executor,android.location.LocationListener)",
            android_location_LocationManager, new Object[] {string, l, f, executor, locationListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    long lNew = invocation.getArgJ(1);
                    float fNew = invocation.getArgF(2);
                    // The Executor at slot 3 and listener at slot 4 mirror the Criteria-based
                    // Executor overload, whose primitives, however, sit at slots 0 and 1.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(3);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Callbacks for the listener from slot 4 are dispatched through the Executor
                    // from slot 3.
                    android_location_LocationManager.requestLocationUpdates(stringNew, lNew, fNew, executorNew, locationListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            // The caller's Executor and listener are used unchanged here, since this branch
            // ignores the Invocation's arguments.
            try {
                android_location_LocationManager.requestLocationUpdates(string, l, f, executor, locationListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * PendingIntent variant with the string first. The string is slot 0, the long and float slots
	 * 1 and 2, and the PendingIntent slot 3.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, long l, float f, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, l, f, pendingIntent);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,long,float,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {string, l, f, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is cast to String; a hook that placed a non-String there makes this
                    // cast fail, and the catch below records that failure.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    long lNew = invocation.getArgJ(1);
                    float fNew = invocation.getArgF(2);
                    // The PendingIntent comes from slot 3, so replacing it changes which
                    // PendingIntent the platform registers.
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(3);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Updates requested here are delivered by the platform through the
                    // PendingIntent, not through a callback held in this class.
                    android_location_LocationManager.requestLocationUpdates(stringNew, lNew, fNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // As in the other void wrappers, nothing is returned once resultBridgeV completes.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestLocationUpdates(string, l, f, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * LocationRequest-based variant with no primitive arguments. The string, LocationRequest and
	 * PendingIntent occupy slots 0 to 2, and all three are read back with getArgL.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.location.LocationRequest locationRequest, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, locationRequest, pendingIntent);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,android.location.LocationRequest,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {string, locationRequest, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // With no long or float in this signature, no primitive getters are needed;
                    // every slot is an object reference cast to its declared type.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.location.LocationRequest locationRequestNew = (android.location.LocationRequest) invocation.getArgL(1);
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(2);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The LocationRequest from slot 1 carries the request settings to the
                    // platform, so a hook that swaps it changes what is requested.
                    android_location_LocationManager.requestLocationUpdates(stringNew, locationRequestNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // The caller gets control back with no value after resultBridgeV.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestLocationUpdates(string, locationRequest, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * LocationRequest variant delivering to a listener through an Executor. The string,
	 * LocationRequest, Executor and listener occupy slots 0 to 3.
	 */
	public static void requestLocationUpdates(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.location.LocationRequest locationRequest, java.util.concurrent.Executor executor, android.location.LocationListener locationListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestLocationUpdates(string, locationRequest, executor, locationListener);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestLocationUpdates(java.lang.String,android.location.LocationRequest,java.util.concurrent.Executor,android.location.LocationListener)",
            android_location_LocationManager, new Object[] {string, locationRequest, executor, locationListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is the string here, as in every requestLocationUpdates overload that
                    // takes one, so hooks can read it at a fixed index across those overloads.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.location.LocationRequest locationRequestNew = (android.location.LocationRequest) invocation.getArgL(1);
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(2);
                    // The listener is last, at slot 3, after the Executor at slot 2.
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(3);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Callbacks for the listener in slot 3 are dispatched through the Executor
                    // from slot 2.
                    android_location_LocationManager.requestLocationUpdates(stringNew, locationRequestNew, executorNew, locationListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            // The caller's four arguments go straight to the platform; an exception propagates
            // after the timing is reported.
            try {
                android_location_LocationManager.requestLocationUpdates(string, locationRequest, executor, locationListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * First of the requestSingleUpdate overloads: Criteria at slot 0 and PendingIntent at slot 1,
	 * with no primitive arguments.
	 */
	public static void requestSingleUpdate(android.location.LocationManager android_location_LocationManager, android.location.Criteria criteria, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestSingleUpdate(criteria, pendingIntent);
            return;
        }
        // The requestSingleUpdate strings differ only in parameter lists, so each overload is
        // identified to the bridge by this exact text.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestSingleUpdate(android.location.Criteria,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {criteria, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Both slots are object references, read with getArgL and cast back to
                    // Criteria and PendingIntent.
                    android.location.Criteria criteriaNew = (android.location.Criteria) invocation.getArgL(0);
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The single update is requested with the possibly replaced Criteria and
                    // PendingIntent.
                    android_location_LocationManager.requestSingleUpdate(criteriaNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV ends the intercepted path with no value returned.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestSingleUpdate(criteria, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Criteria and listener variant of requestSingleUpdate, with the Looper at slot 2 deciding
	 * where the listener is called.
	 */
	public static void requestSingleUpdate(android.location.LocationManager android_location_LocationManager, android.location.Criteria criteria, android.location.LocationListener locationListener, android.os.Looper looper) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestSingleUpdate(criteria, locationListener, looper);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestSingleUpdate(android.location.Criteria,android.location.LocationListener,android.os.Looper)",
            android_location_LocationManager, new Object[] {criteria, locationListener, looper});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is the Criteria, slot 1 the listener and slot 2 the Looper, in
                    // declaration order.
                    android.location.Criteria criteriaNew = (android.location.Criteria) invocation.getArgL(0);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(1);
                    android.os.Looper looperNew = (android.os.Looper) invocation.getArgL(2);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The listener registered for the single update is whichever object sits in
                    // slot 1 after the before-hook.
                    android_location_LocationManager.requestSingleUpdate(criteriaNew, locationListenerNew, looperNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Pass-through uses the caller's Criteria, listener and Looper directly.
                android_location_LocationManager.requestSingleUpdate(criteria, locationListener, looper);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * String-first counterpart of the previous overload: the string replaces the Criteria at slot
	 * 0, while the listener and Looper keep slots 1 and 2.
	 */
	public static void requestSingleUpdate(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.location.LocationListener locationListener, android.os.Looper looper) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestSingleUpdate(string, locationListener, looper);
            return;
        }
        // This signature string and the Criteria one differ only in the first parameter type,
        // which keeps the two overloads distinct for the bridge.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestSingleUpdate(java.lang.String,android.location.LocationListener,android.os.Looper)",
            android_location_LocationManager, new Object[] {string, locationListener, looper});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Reading slot 0 as a String means a hook that expected the Criteria layout
                    // would trigger a ClassCastException here, recorded by the catch below.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.location.LocationListener locationListenerNew = (android.location.LocationListener) invocation.getArgL(1);
                    android.os.Looper looperNew = (android.os.Looper) invocation.getArgL(2);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform request uses the values from slots 0 to 2 as they stand after
                    // the before-hook.
                    android_location_LocationManager.requestSingleUpdate(stringNew, locationListenerNew, looperNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestSingleUpdate(string, locationListener, looper);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * String and PendingIntent variant of requestSingleUpdate, with the string at slot 0 and the
	 * PendingIntent at slot 1.
	 */
	public static void requestSingleUpdate(android.location.LocationManager android_location_LocationManager, java.lang.String string, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.requestSingleUpdate(string, pendingIntent);
            return;
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.requestSingleUpdate(java.lang.String,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {string, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Both arguments are objects, so both are read with getArgL.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform delivers the single update through the PendingIntent from slot
                    // 1.
                    android_location_LocationManager.requestSingleUpdate(stringNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // resultBridgeV completes the intercepted path; the caller receives no value.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.requestSingleUpdate(string, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * The only wrapper here with double arguments. Its two doubles, a float, a long and a
	 * PendingIntent are boxed into Double, Double, Float, Long and PendingIntent at slots 0 to 4.
	 */
	public static void addProximityAlert(android.location.LocationManager android_location_LocationManager, double d, double d1, float f, long l, android.app.PendingIntent pendingIntent) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            android_location_LocationManager.addProximityAlert(d, d1, f, l, pendingIntent);
            return;
        }
        // The string lists double,double,float,long, and the array below boxes each primitive in
        // that order, so the slot types follow the string left to right.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addProximityAlert(double,double,float,long,android.app.PendingIntent)",
            android_location_LocationManager, new Object[] {d, d1, f, l, pendingIntent});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // getArgD reads the doubles back from slots 0 and 1. For example, d = 30.25 is
                    // stored as a Double and returned as 30.25 unless a hook replaced it.
                    double dNew = invocation.getArgD(0);
                    double d1New = invocation.getArgD(1);
                    // The float sits at slot 2, after the two doubles, so this overload's float
                    // index differs from every requestLocationUpdates overload.
                    float fNew = invocation.getArgF(2);
                    // The long sits at slot 3, last among the primitives, and the PendingIntent at
                    // slot 4 follows it.
                    long lNew = invocation.getArgJ(3);
                    android.app.PendingIntent pendingIntentNew = (android.app.PendingIntent) invocation.getArgL(4);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform receives the values from slots 0 to 4, including any
                    // substituted PendingIntent that the alert will be delivered to.
                    android_location_LocationManager.addProximityAlert(dNew, d1New, fNew, lNew, pendingIntentNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(null);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // As a void wrapper, this returns nothing once resultBridgeV completes.
            bridge.resultBridgeV(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                android_location_LocationManager.addProximityAlert(d, d1, f, l, pendingIntent);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Wraps the boolean addGpsStatusListener, with the listener at slot 0. The intercepted path
	 * returns resultBridge's value, converting null to false.
	 */
	public static boolean addGpsStatusListener(android.location.LocationManager android_location_LocationManager, android.location.GpsStatus.Listener listener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.addGpsStatusListener(listener);
        }
        // The nested listener type is written GpsStatus$Listener in binary-name form, consistent
        // with the other nested types in this class's signature strings.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addGpsStatusListener(android.location.GpsStatus$Listener)",
            android_location_LocationManager, new Object[] {listener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The listener is re-read from slot 0, so the platform registers whatever
                    // object the before-hook left there.
                    android.location.GpsStatus.Listener listenerNew = (android.location.GpsStatus.Listener) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform's boolean is kept in a local and then stored in the Invocation;
                    // it is not returned from this block directly.
                    boolean result = android_location_LocationManager.addGpsStatusListener(listenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // The caller sees false both when resultBridge returns Boolean.FALSE and when it
            // returns null.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // On this branch the platform's boolean is returned as is, with no null handling
                // needed since it is primitive.
                return android_location_LocationManager.addGpsStatusListener(listener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Wraps getLastKnownLocation, the wrapper here that returns a Location rather than a boolean
	 * or nothing. The string at slot 0 is the only argument.
	 */
	public static android.location.Location getLastKnownLocation(android.location.LocationManager android_location_LocationManager, java.lang.String string) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.getLastKnownLocation(string);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.getLastKnownLocation(java.lang.String)",
            android_location_LocationManager, new Object[] {string});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The string is re-read from slot 0, so a before-hook can change which string
                    // the platform is queried with.
                    java.lang.String stringNew = (java.lang.String) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform may return null, and that null is stored as the result
                    // unchanged.
                    android.location.Location result = android_location_LocationManager.getLastKnownLocation(stringNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    // Unlike the boolean wrappers, the object stored here is the platform's own
                    // Location, with no boxing.
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // There is no default for null here: a null from resultBridge reaches the caller as a
            // null Location. A non-Location value fails the cast.
            return (android.location.Location) bridge.resultBridge(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The platform's Location, possibly null, is returned directly on this branch.
                return android_location_LocationManager.getLastKnownLocation(string);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Three-argument GNSS measurements registration with a GnssMeasurementRequest at slot 0, an
	 * Executor at slot 1 and the callback at slot 2, returning a boolean.
	 */
	public static boolean registerGnssMeasurementsCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssMeasurementRequest gnssMeasurementRequest, java.util.concurrent.Executor executor, android.location.GnssMeasurementsEvent.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssMeasurementsCallback(gnssMeasurementRequest, executor, callback);
        }
        // The four registerGnssMeasurementsCallback overloads in this class are told apart only by
        // their parameter lists in these strings.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssMeasurementsCallback(android.location.GnssMeasurementRequest,java.util.concurrent.Executor,android.location.GnssMeasurementsEvent$Callback)",
            android_location_LocationManager, new Object[] {gnssMeasurementRequest, executor, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slots 0 to 2 are read back and cast in declaration order, so a hook can
                    // substitute the request, executor or callback.
                    android.location.GnssMeasurementRequest gnssMeasurementRequestNew = (android.location.GnssMeasurementRequest) invocation.getArgL(0);
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(1);
                    android.location.GnssMeasurementsEvent.Callback callbackNew = (android.location.GnssMeasurementsEvent.Callback) invocation.getArgL(2);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform registers the callback from slot 2 with the request from slot
                    // 0, delivering through the executor from slot 1.
                    boolean result = android_location_LocationManager.registerGnssMeasurementsCallback(gnssMeasurementRequestNew, executorNew, callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // A null from resultBridge becomes false; otherwise the Boolean from the bridge is
            // unboxed.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssMeasurementsCallback(gnssMeasurementRequest, executor, callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor and callback variant of GNSS measurements registration, with the executor at slot 0
	 * and the callback at slot 1.
	 */
	public static boolean registerGnssMeasurementsCallback(android.location.LocationManager android_location_LocationManager, java.util.concurrent.Executor executor, android.location.GnssMeasurementsEvent.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssMeasurementsCallback(executor, callback);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssMeasurementsCallback(java.util.concurrent.Executor,android.location.GnssMeasurementsEvent$Callback)",
            android_location_LocationManager, new Object[] {executor, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Without a request argument, the executor moves to slot 0, one index lower
                    // than in the three-argument overload.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(0);
                    android.location.GnssMeasurementsEvent.Callback callbackNew = (android.location.GnssMeasurementsEvent.Callback) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The boolean from the platform is stored via setResult below and returned
                    // only through resultBridge.
                    boolean result = android_location_LocationManager.registerGnssMeasurementsCallback(executorNew, callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // The caller sees the bridge's Boolean, or false for null.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssMeasurementsCallback(executor, callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Callback and Handler variant of GNSS measurements registration, with the callback at slot 0
	 * and the Handler at slot 1.
	 */
	public static boolean registerGnssMeasurementsCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssMeasurementsEvent.Callback callback, android.os.Handler handler) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssMeasurementsCallback(callback, handler);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssMeasurementsCallback(android.location.GnssMeasurementsEvent$Callback,android.os.Handler)",
            android_location_LocationManager, new Object[] {callback, handler});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The callback is first here, unlike the Executor variant, so slot 0 holds a
                    // GnssMeasurementsEvent.Callback in this overload.
                    android.location.GnssMeasurementsEvent.Callback callbackNew = (android.location.GnssMeasurementsEvent.Callback) invocation.getArgL(0);
                    android.os.Handler handlerNew = (android.os.Handler) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform dispatches the callback through the Handler from slot 1.
                    boolean result = android_location_LocationManager.registerGnssMeasurementsCallback(callbackNew, handlerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The caller's callback and Handler are used directly when the bridge declines
                // interception.
                return android_location_LocationManager.registerGnssMeasurementsCallback(callback, handler);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Single-argument GNSS measurements registration, with only the callback at slot 0.
	 */
	public static boolean registerGnssMeasurementsCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssMeasurementsEvent.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssMeasurementsCallback(callback);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssMeasurementsCallback(android.location.GnssMeasurementsEvent$Callback)",
            android_location_LocationManager, new Object[] {callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Only slot 0 is read; its cast is the one place where a type mismatch from a
                    // hook could surface for this overload.
                    android.location.GnssMeasurementsEvent.Callback callbackNew = (android.location.GnssMeasurementsEvent.Callback) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform's boolean outcome is kept for the Invocation rather than
                    // returned immediately.
                    boolean result = android_location_LocationManager.registerGnssMeasurementsCallback(callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // Null from resultBridge maps to false, matching every boolean wrapper in this class.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssMeasurementsCallback(callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Wraps addNmeaListener with an OnNmeaMessageListener at slot 0 and a Handler at slot 1,
	 * returning a boolean.
	 */
	public static boolean addNmeaListener(android.location.LocationManager android_location_LocationManager, android.location.OnNmeaMessageListener onNmeaMessageListener, android.os.Handler handler) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.addNmeaListener(onNmeaMessageListener, handler);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addNmeaListener(android.location.OnNmeaMessageListener,android.os.Handler)",
            android_location_LocationManager, new Object[] {onNmeaMessageListener, handler});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The listener's declared type here is OnNmeaMessageListener, which differs
                    // from the GpsStatus.NmeaListener overload further down.
                    android.location.OnNmeaMessageListener onNmeaMessageListenerNew = (android.location.OnNmeaMessageListener) invocation.getArgL(0);
                    android.os.Handler handlerNew = (android.os.Handler) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Messages for the listener from slot 0 are dispatched through the Handler
                    // from slot 1.
                    boolean result = android_location_LocationManager.addNmeaListener(onNmeaMessageListenerNew, handlerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // The bridge's Boolean is returned, or false when it is null.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.addNmeaListener(onNmeaMessageListener, handler);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor variant of addNmeaListener, with the Executor at slot 0 and the
	 * OnNmeaMessageListener at slot 1, the reverse of the Handler overload's order.
	 */
	public static boolean addNmeaListener(android.location.LocationManager android_location_LocationManager, java.util.concurrent.Executor executor, android.location.OnNmeaMessageListener onNmeaMessageListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.addNmeaListener(executor, onNmeaMessageListener);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addNmeaListener(java.util.concurrent.Executor,android.location.OnNmeaMessageListener)",
            android_location_LocationManager, new Object[] {executor, onNmeaMessageListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // A hook that assumed the Handler overload's layout would find an Executor at
                    // slot 0 here, so indices must follow this signature.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(0);
                    android.location.OnNmeaMessageListener onNmeaMessageListenerNew = (android.location.OnNmeaMessageListener) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform dispatches messages to the listener through the Executor from
                    // slot 0.
                    boolean result = android_location_LocationManager.addNmeaListener(executorNew, onNmeaMessageListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // Direct forward with the caller's executor and listener, timed in the finally
                // block when getTp() is true.
                return android_location_LocationManager.addNmeaListener(executor, onNmeaMessageListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Single-argument addNmeaListener taking a GpsStatus.NmeaListener at slot 0.
	 */
	public static boolean addNmeaListener(android.location.LocationManager android_location_LocationManager, android.location.GpsStatus.NmeaListener nmeaListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.addNmeaListener(nmeaListener);
        }
        // This overload and the OnNmeaMessageListener one below both take one argument, so the
        // type name in the string (GpsStatus$NmeaListener here) is what separates them.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addNmeaListener(android.location.GpsStatus$NmeaListener)",
            android_location_LocationManager, new Object[] {nmeaListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The cast targets GpsStatus.NmeaListener, so an OnNmeaMessageListener placed
                    // in slot 0 by a hook would fail here and be recorded by the catch.
                    android.location.GpsStatus.NmeaListener nmeaListenerNew = (android.location.GpsStatus.NmeaListener) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform's boolean is stored below and reaches the caller only through
                    // resultBridge.
                    boolean result = android_location_LocationManager.addNmeaListener(nmeaListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // False is returned when resultBridge yields null.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.addNmeaListener(nmeaListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Single-argument addNmeaListener taking an OnNmeaMessageListener at slot 0, the counterpart
	 * of the GpsStatus.NmeaListener overload above.
	 */
	public static boolean addNmeaListener(android.location.LocationManager android_location_LocationManager, android.location.OnNmeaMessageListener onNmeaMessageListener) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.addNmeaListener(onNmeaMessageListener);
        }
        // The type name OnNmeaMessageListener in this string is all that separates it from the
        // one-argument overload above.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.addNmeaListener(android.location.OnNmeaMessageListener)",
            android_location_LocationManager, new Object[] {onNmeaMessageListener});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is cast to OnNmeaMessageListener, the type this overload declares.
                    android.location.OnNmeaMessageListener onNmeaMessageListenerNew = (android.location.OnNmeaMessageListener) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    boolean result = android_location_LocationManager.addNmeaListener(onNmeaMessageListenerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // The bridge's Boolean is unboxed, with null yielding false.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.addNmeaListener(onNmeaMessageListener);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Single-argument GNSS navigation message registration, with only the callback at slot 0,
	 * returning a boolean.
	 */
	public static boolean registerGnssNavigationMessageCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssNavigationMessage.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssNavigationMessageCallback(callback);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssNavigationMessageCallback(android.location.GnssNavigationMessage$Callback)",
            android_location_LocationManager, new Object[] {callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The callback is re-read from slot 0, allowing a before-hook to substitute
                    // it.
                    android.location.GnssNavigationMessage.Callback callbackNew = (android.location.GnssNavigationMessage.Callback) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform's boolean is saved in a local so it can be stored in the
                    // Invocation below.
                    boolean result = android_location_LocationManager.registerGnssNavigationMessageCallback(callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // A null from resultBridge becomes false for the caller.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssNavigationMessageCallback(callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Callback and Handler variant of GNSS navigation message registration: the callback at slot
	 * 0, the Handler at slot 1.
	 */
	public static boolean registerGnssNavigationMessageCallback(android.location.LocationManager android_location_LocationManager, android.location.GnssNavigationMessage.Callback callback, android.os.Handler handler) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssNavigationMessageCallback(callback, handler);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssNavigationMessageCallback(android.location.GnssNavigationMessage$Callback,android.os.Handler)",
            android_location_LocationManager, new Object[] {callback, handler});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // The callback comes first in this overload, so slot 0 holds a
                    // GnssNavigationMessage.Callback and slot 1 the Handler.
                    android.location.GnssNavigationMessage.Callback callbackNew = (android.location.GnssNavigationMessage.Callback) invocation.getArgL(0);
                    android.os.Handler handlerNew = (android.os.Handler) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // Navigation messages for the callback from slot 0 are dispatched through the
                    // Handler from slot 1.
                    boolean result = android_location_LocationManager.registerGnssNavigationMessageCallback(callbackNew, handlerNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The caller's callback and Handler are passed unchanged when the bridge declines.
                return android_location_LocationManager.registerGnssNavigationMessageCallback(callback, handler);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Executor variant of GNSS navigation message registration, with the Executor at slot 0 and
	 * the callback at slot 1.
	 */
	public static boolean registerGnssNavigationMessageCallback(android.location.LocationManager android_location_LocationManager, java.util.concurrent.Executor executor, android.location.GnssNavigationMessage.Callback callback) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.registerGnssNavigationMessageCallback(executor, callback);
        }
        Invocation invocation = new Invocation(
            "android.location.LocationManager.registerGnssNavigationMessageCallback(java.util.concurrent.Executor,android.location.GnssNavigationMessage$Callback)",
            android_location_LocationManager, new Object[] {executor, callback});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Compared with the Handler overload, the callback moves from slot 0 to slot 1
                    // here.
                    java.util.concurrent.Executor executorNew = (java.util.concurrent.Executor) invocation.getArgL(0);
                    android.location.GnssNavigationMessage.Callback callbackNew = (android.location.GnssNavigationMessage.Callback) invocation.getArgL(1);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform dispatches the callback from slot 1 through the Executor from
                    // slot 0.
                    boolean result = android_location_LocationManager.registerGnssNavigationMessageCallback(executorNew, callbackNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            Object result = bridge.resultBridge(invocation);
            // The caller sees the bridge's Boolean, or false when it is null.
            return result != null ? (Boolean) result : false;
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                return android_location_LocationManager.registerGnssNavigationMessageCallback(executor, callback);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }

	/**
	 * Wraps getGpsStatus, which takes a GpsStatus at slot 0 and returns a GpsStatus, so both the
	 * argument and the result pass through the bridge.
	 */
	public static android.location.GpsStatus getGpsStatus(android.location.LocationManager android_location_LocationManager, android.location.GpsStatus gpsStatus) throws java.lang.Throwable {
        if(!ConfigManager.getInstance().isEnabled()) {
            return android_location_LocationManager.getGpsStatus(gpsStatus);
        }
        // The argument and return types are the same class, but only the parameter type appears in
        // the signature string.
        Invocation invocation = new Invocation(
            "android.location.LocationManager.getGpsStatus(android.location.GpsStatus)",
            android_location_LocationManager, new Object[] {gpsStatus});
        AopBridge bridge = AopManager.getInstance().getBridge();
        long startTime = 0;
        if (bridge.callBeforeBridge(invocation)) {
            if (!invocation.shouldBlock()) {
                try {
                    // Slot 0 is re-read, so when a hook replaces it, the platform works with the
                    // substituted GpsStatus instead of the caller's.
                    android.location.GpsStatus gpsStatusNew = (android.location.GpsStatus) invocation.getArgL(0);
                    if(bridge.getTp()) {
                        startTime = System.nanoTime();
                    }
                    // The platform's returned GpsStatus, possibly null, is stored in the
                    // Invocation below without conversion.
                    android.location.GpsStatus result = android_location_LocationManager.getGpsStatus(gpsStatusNew);
                    if(bridge.getTp()) {
                        invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                    }
                    invocation.setResult(result);
                } catch (Throwable t) {
                    invocation.setThrowable(t);
                }
            }
            bridge.callAfterBridge(invocation);
            if(bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }
            // No default is applied: a null from resultBridge reaches the caller as null, and a
            // non-GpsStatus value fails the cast.
            return (android.location.GpsStatus) bridge.resultBridge(invocation);
        } else {
            if(bridge.getTp()) {
                startTime = System.nanoTime();
            }
            try {
                // The platform's GpsStatus is returned directly on the pass-through branch.
                return android_location_LocationManager.getGpsStatus(gpsStatus);
            } catch(Throwable t) {
                throw t;
            } finally {
                if(bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - startTime) / 1000;
                }
                if(bridge.getTp()) {
                    // As in every wrapper, the report runs only while getTp() is true, after
                    // invokeTimeCost has been set in the check above.
                    bridge.reportTimeCost(invocation);
                }
            }
        }
    }
}
