/*
 * Wraps each ContentResolver delete, insert, query and update overload in a static method that
 * takes the real resolver as its first argument. When the configuration is disabled, the call goes
 * straight through. Otherwise an Invocation records the signature, target and arguments and is
 * handed to the bridge obtained from AopManager. The bridge's before step chooses between two
 * paths. On the hooked path the call may be blocked, and the returned value comes from
 * resultBridge. On the plain path only timing is reported. All nine overloads repeat this sequence
 * and differ only in signature string, argument list and return handling.
 */
package com.alibaba.wireless.security.aopsdk.replace.android.content;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.wireless.security.aopsdk.AopBridge;
import com.alibaba.wireless.security.aopsdk.AopManager;
import com.alibaba.wireless.security.aopsdk.Invocation;
import com.alibaba.wireless.security.aopsdk.config.ConfigManager;

/**
 * Replacements for android.content.ContentResolver calls that route them through the AOP bridge
 * when the SDK is enabled, and call the resolver directly otherwise.
 */
public class ContentResolver extends AopBridge {
    public ContentResolver() {
    }


    /**
     * Hooked form of delete(Uri, Bundle). It returns the resolver's row count, or on the hooked
     * path the value resultBridge yields, with 0 when that value is null.
     */
    public static int delete( android.content.ContentResolver _this,  Uri uri,  Bundle extras) throws Throwable {
        // Checked before anything is allocated, so a disabled SDK costs one config lookup and
        // leaves the call untouched.
        if (!ConfigManager.getInstance().isEnabled()) {
            return _this.delete(uri, extras);
        }
        // The signature string names this exact overload. The Object[] order fixes the indices
        // later read back with getArgL: 0 is uri and 1 is extras.
        Invocation invocation = new Invocation("android.content.ContentResolver.delete(android.net.Uri,android.os.Bundle)", _this, new Object[]{uri, extras});
        long invokeStartTime = 0;
        // The bridge is looked up on every call rather than cached, so the bridge AopManager holds
        // at call time is the one used.
        AopBridge bridge = AopManager.getInstance().getBridge();
        // True selects the hooked path, with after hooks and result substitution. False falls
        // through to the plain call below, which only reports timing.
        if (bridge.callBeforeBridge(invocation)) {
            // A blocked call never reaches the resolver. The after step and the timing report
            // still run, but no call ran, so invokeTimeCost is not set here before reporting.
            if (invocation.shouldBlock()) {
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                // resultBridge returns an Object, so for an int return it must be an Integer for
                // the unboxing cast to succeed. Null means nothing was supplied and becomes 0.
                java.lang.Object result = bridge.resultBridge(invocation);
                if (result != null) {
                    return (int) result;
                }
                return 0;
            }
            try {
                // Arguments are read back from the invocation instead of reusing the parameters,
                // so the resolver receives the values the invocation holds after the before step.
                uri = (Uri) invocation.getArgL(0);
                extras = (Bundle) invocation.getArgL(1);

                // The start time is taken only when getTp() is true. Otherwise invokeStartTime
                // stays 0 and is never used, because the elapsed-time line is guarded by the same
                // check.
                if (bridge.getTp()) {
                    invokeStartTime = System.nanoTime();
                }

                int result = _this.delete(uri, extras);
                if (bridge.getTp()) {
                    // Elapsed nanoseconds are divided by 1000 with integer truncation. For
                    // example, 2,500,900 ns gives 2500, and anything under 1000 ns gives 0.
                    invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
                }
                // The result is stored on the invocation rather than returned, because the method
                // returns resultBridge's value, not this local.
                invocation.setResult(result);
            } catch (Throwable e) {
                // Any failure from the resolver is captured instead of thrown here, so
                // callAfterBridge and the timing report still run. What the caller then sees
                // depends on resultBridge.
                invocation.setThrowable(e);
            }
            // Order matters: after hooks run before the time report, and both run before
            // resultBridge reads the outcome.
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            java.lang.Object result = bridge.resultBridge(invocation);
            if (result != null) {
                return (int) result;
            }
            return 0;
        } else {
            // Plain path with no after hooks and no result substitution, only optional timing
            // around the direct call.
            if (bridge.getTp()) {
                invokeStartTime = System.nanoTime();
            }

            try {
                return _this.delete(uri, extras);
            } finally {
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

            }

        }


    }

    /**
     * Selection-string form of delete. It follows the same sequence as the Bundle form, with where
     * at invocation index 1 and selectionArgs at index 2.
     */
    public static int delete( android.content.ContentResolver _this,  android.net.Uri uri,  java.lang.String where,  java.lang.String[] selectionArgs) throws Throwable {
        if (!ConfigManager.getInstance().isEnabled()) {
            return _this.delete(uri, where, selectionArgs);
        }
        Invocation invocation = new Invocation("android.content.ContentResolver.delete(android.net.Uri,java.lang.String,java.lang.String[])", _this, new Object[]{uri, where, selectionArgs});
        long invokeStartTime = 0;
        AopBridge bridge = AopManager.getInstance().getBridge();
        if (bridge.callBeforeBridge(invocation)) {
            if (invocation.shouldBlock()) {
                bridge.callAfterBridge(invocation);
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }
                java.lang.Object result = bridge.resultBridge(invocation);
                if (result != null) {
                    return (int) result;
                }
				return 0;
            }
            try {
                    // Each argument is re-read by its position in the Object[] built above.
                    // Reordering either side would hand the wrong value to the resolver.
                    uri = (android.net.Uri) invocation.getArgL(0);
                    where = (java.lang.String) invocation.getArgL(1);
                    selectionArgs = (java.lang.String[]) invocation.getArgL(2);

                if (bridge.getTp()) {
                    invokeStartTime = System.nanoTime();
                }

                int result = _this.delete(uri, where, selectionArgs);
                if (bridge.getTp()) {
                    invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
                }
                invocation.setResult(result);
            } catch (Throwable e) {
				invocation.setThrowable(e);
            }
            bridge.callAfterBridge(invocation);
            if (bridge.getTp()) {
                bridge.reportTimeCost(invocation);
            }

            java.lang.Object result = bridge.resultBridge(invocation);
            if (result != null) {
                return (int) result;
            }
            return 0;
        } else {
            if (bridge.getTp()) {
                invokeStartTime = System.nanoTime();
            }

            try {
                // Returned straight from the resolver. The finally block runs after the value is
                // computed and does not alter it.
                return _this.delete(uri, where, selectionArgs);
            } finally {
                if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
                }
                if (bridge.getTp()) {
                    bridge.reportTimeCost(invocation);
                }

            }

        }


    }

	/**
	 * Hooked form of insert(Uri, ContentValues). Unlike the int methods, a null from resultBridge
	 * is returned as is, so callers can receive a null Uri on either hooked branch.
	 */
	public static Uri insert( android.content.ContentResolver _this,  Uri uri,  ContentValues values) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.insert(uri, values);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.insert(android.net.Uri,android.content.ContentValues)", _this, new Object[]{uri, values});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				// The reference cast accepts null, so a blocked insert with no supplied result
				// yields null rather than a default.
				return (Uri) bridge.resultBridge(invocation);
			}
			try {
				uri = (Uri) invocation.getArgL(0);
				values = (ContentValues) invocation.getArgL(1);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				Uri result = _this.insert(uri, values);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			// The Uri the resolver produced is not returned directly. The method returns whatever
			// resultBridge gives after the after step.
			return (Uri) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				return _this.insert(uri, values);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Three-argument insert with a Bundle of extras. extras sits at index 2 and is re-read with
	 * the other arguments before the call.
	 */
	public static android.net.Uri insert( android.content.ContentResolver _this,  android.net.Uri uri,  android.content.ContentValues initialValues,  android.os.Bundle extras) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.insert(uri, initialValues, extras);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.insert(android.net.Uri,android.content.ContentValues,android.os.Bundle)", _this, new Object[]{uri, initialValues, extras});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				return (android.net.Uri) bridge.resultBridge(invocation);
			}
			try {
					uri = (android.net.Uri) invocation.getArgL(0);
				initialValues = (android.content.ContentValues) invocation.getArgL(1);
				extras = (android.os.Bundle) invocation.getArgL(2);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				android.net.Uri result = _this.insert(uri, initialValues, extras);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			// Same rule as the two-argument insert: whatever resultBridge returns, including null,
			// is cast and returned.
			return (android.net.Uri) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				return _this.insert(uri, initialValues, extras);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Bundle-based query. The CancellationSignal is packed into the invocation like any other
	 * argument and read back at index 3, so the resolver gets the signal the invocation holds.
	 */
	public static android.database.Cursor query( android.content.ContentResolver _this,  android.net.Uri uri,  java.lang.String[] projection,  android.os.Bundle queryArgs,  android.os.CancellationSignal cancellationSignal) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.query(uri, projection, queryArgs, cancellationSignal);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.query(android.net.Uri,java.lang.String[],android.os.Bundle,android.os.CancellationSignal)", _this, new Object[]{uri, projection, queryArgs, cancellationSignal});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				// A blocked query returns the Cursor supplied by resultBridge, which may be null.
				// The resolver opens no cursor in that case.
				return (android.database.Cursor) bridge.resultBridge(invocation);
			}
			try {
				uri = (android.net.Uri) invocation.getArgL(0);
				projection = (java.lang.String[]) invocation.getArgL(1);
				queryArgs = (android.os.Bundle) invocation.getArgL(2);
				cancellationSignal = (android.os.CancellationSignal) invocation.getArgL(3);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				android.database.Cursor result = _this.query(uri, projection, queryArgs, cancellationSignal);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				// The cursor is handed over through the invocation. The caller receives
				// resultBridge's value, not this local.
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			return (android.database.Cursor) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				// On the plain path the cursor goes straight back to the caller, with only the
				// timing report in between.
				return _this.query(uri, projection, queryArgs, cancellationSignal);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Five-argument selection query without a cancellation signal. Indices 0 to 4 map to uri,
	 * projection, selection, selectionArgs and sortOrder, in that order.
	 */
	public static android.database.Cursor query( android.content.ContentResolver _this,  android.net.Uri uri,  java.lang.String[] projection,  java.lang.String selection,  java.lang.String[] selectionArgs,  java.lang.String sortOrder) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.query(android.net.Uri,java.lang.String[],java.lang.String,java.lang.String[],java.lang.String)", _this, new Object[]{uri, projection, selection, selectionArgs, sortOrder});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				return (android.database.Cursor) bridge.resultBridge(invocation);
			}
			try {
				uri = (android.net.Uri) invocation.getArgL(0);
				projection = (java.lang.String[]) invocation.getArgL(1);
				selection = (java.lang.String) invocation.getArgL(2);
				selectionArgs = (java.lang.String[]) invocation.getArgL(3);
				// sortOrder is index 4, the last element of the array built for this overload.
				sortOrder = (java.lang.String) invocation.getArgL(4);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				android.database.Cursor result = _this.query(uri, projection, selection, selectionArgs, sortOrder);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			return (android.database.Cursor) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				return _this.query(uri, projection, selection, selectionArgs, sortOrder);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Six-argument query that adds a CancellationSignal at index 5. It otherwise matches the
	 * five-argument overload, including the null-passing Cursor cast.
	 */
	public static android.database.Cursor query( android.content.ContentResolver _this,  android.net.Uri uri,  java.lang.String[] projection,  java.lang.String selection,  java.lang.String[] selectionArgs,
																		 java.lang.String sortOrder,  android.os.CancellationSignal cancellationSignal) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.query(android.net.Uri,java.lang.String[],java.lang.String,java.lang.String[],java.lang.String,android.os.CancellationSignal)", _this, new Object[]{uri, projection, selection, selectionArgs, sortOrder, cancellationSignal});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				return (android.database.Cursor) bridge.resultBridge(invocation);
			}
			try {
				uri = (android.net.Uri) invocation.getArgL(0);
				projection = (java.lang.String[]) invocation.getArgL(1);
				selection = (java.lang.String) invocation.getArgL(2);
				selectionArgs = (java.lang.String[]) invocation.getArgL(3);
				sortOrder = (java.lang.String) invocation.getArgL(4);
				// Reading index 5 relies on the six-element array above, and the signature string
				// lists the same six types.
				cancellationSignal = (android.os.CancellationSignal) invocation.getArgL(5);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				android.database.Cursor result = _this.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			return (android.database.Cursor) bridge.resultBridge(invocation);
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				return _this.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Bundle form of update. Like delete it returns a count, so a null result from resultBridge on
	 * either hooked branch becomes 0.
	 */
	public static int update( android.content.ContentResolver _this,  android.net.Uri uri,  android.content.ContentValues values,  android.os.Bundle extras) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.update(uri, values, extras);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.update(android.net.Uri,android.content.ContentValues,android.os.Bundle)", _this, new Object[]{uri, values, extras});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				// Same unboxing rule as delete: the supplied Object must be an Integer, and null
				// falls back to 0.
				java.lang.Object result = bridge.resultBridge(invocation);
				if (result != null) {
					return (int) result;
				}
				return 0;
			}
			try {
				uri = (android.net.Uri) invocation.getArgL(0);
				values = (android.content.ContentValues) invocation.getArgL(1);
				extras = (android.os.Bundle) invocation.getArgL(2);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				int result = _this.update(uri, values, extras);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			java.lang.Object result = bridge.resultBridge(invocation);
			if (result != null) {
				return (int) result;
			}
			return 0;
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				// Exceptions from the plain update propagate after the finally block records and
				// reports timing.
				return _this.update(uri, values, extras);
			} finally {
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}

	/**
	 * Selection form of update with four arguments. values is index 1, where is index 2 and
	 * selectionArgs is index 3, matching the array passed to the Invocation.
	 */
	public static int update( android.content.ContentResolver _this,  android.net.Uri uri,  android.content.ContentValues values,   java.lang.String where,  java.lang.String[] selectionArgs) throws Throwable {
		if (!ConfigManager.getInstance().isEnabled()) {
			return _this.update(uri, values, where, selectionArgs);
		}
		Invocation invocation = new Invocation("android.content.ContentResolver.update(android.net.Uri,android.content.ContentValues,java.lang.String,java.lang.String[])", _this, new Object[]{uri, values, where, selectionArgs});
		long invokeStartTime = 0;
		AopBridge bridge = AopManager.getInstance().getBridge();
		if (bridge.callBeforeBridge(invocation)) {
			if (invocation.shouldBlock()) {
				bridge.callAfterBridge(invocation);
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}
				java.lang.Object result = bridge.resultBridge(invocation);
				if (result != null) {
					return (int) result;
				}
				return 0;
			}
			try {
				uri = (android.net.Uri) invocation.getArgL(0);
				values = (android.content.ContentValues) invocation.getArgL(1);
				where = (java.lang.String) invocation.getArgL(2);
				selectionArgs = (java.lang.String[]) invocation.getArgL(3);

				if (bridge.getTp()) {
					invokeStartTime = System.nanoTime();
				}

				int result = _this.update(uri, values, where, selectionArgs);
				if (bridge.getTp()) {
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				invocation.setResult(result);
			} catch (Throwable e) {
				invocation.setThrowable(e);
			}
			bridge.callAfterBridge(invocation);
			if (bridge.getTp()) {
				bridge.reportTimeCost(invocation);
			}

			// The count returned is whatever resultBridge yields after the after step, not
			// necessarily the value the resolver returned above.
			java.lang.Object result = bridge.resultBridge(invocation);
			if (result != null) {
				return (int) result;
			}
			return 0;
		} else {
			if (bridge.getTp()) {
				invokeStartTime = System.nanoTime();
			}

			try {
				return _this.update(uri, values, where, selectionArgs);
			} finally {
				if (bridge.getTp()) {
					// Timing is recorded in the finally block, so a throwing update still has its
					// elapsed microseconds computed and reported.
					invocation.invokeTimeCost = (System.nanoTime() - invokeStartTime) / 1000;
				}
				if (bridge.getTp()) {
					bridge.reportTimeCost(invocation);
				}

			}

		}


	}
}
