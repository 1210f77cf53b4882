package com.alibaba.wireless.security.aopsdk;

/**
 * The hook the replace wrappers call around each guarded system call. This bridge lets every call
 * through: the wrapper makes the real call and returns its result, or rethrows its error.
 */
public class AopBridge {
    /** Whether the hook takes part in this call; the wrapper calls the system directly when not. */
    public boolean callBeforeBridge(Invocation invocation) {
        return true;
    }

    public void callAfterBridge(Invocation invocation) {
    }

    /** Whether the wrappers measure the real call's time. */
    public boolean getTp() {
        return false;
    }

    public void reportTimeCost(Invocation invocation) {
        android.util.Log.d("AopBridge", invocation.signature + " took " + invocation.invokeTimeCost + "us");
    }

    /** The value the wrapper returns: the real call's result, or its error rethrown. */
    public Object resultBridge(Invocation invocation) throws Throwable {
        if (invocation.getThrowable() != null) {
            throw invocation.getThrowable();
        }
        return invocation.getResult();
    }

    /** resultBridge for a void call. */
    public void resultBridgeV(Invocation invocation) throws Throwable {
        if (invocation.getThrowable() != null) {
            throw invocation.getThrowable();
        }
    }
}
