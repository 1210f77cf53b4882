package com.alibaba.wireless.security.aopsdk;

/**
 * One call through a replace wrapper: the method's signature, its target and arguments, and the
 * result or error of the real call.
 */
public class Invocation {
    public final String signature;
    public final Object target;
    private final Object[] args;
    private Object result;
    private Throwable throwable;
    /** Time the real call took, in microseconds, when the bridge measures it. */
    public long invokeTimeCost;

    public Invocation(String signature, Object target, Object[] args) {
        this.signature = signature;
        this.target = target;
        this.args = args == null ? new Object[0] : args;
    }

    public boolean shouldBlock() {
        return false;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public Object getArgL(int index) {
        return args[index];
    }

    public int getArgI(int index) {
        return (Integer) args[index];
    }

    public long getArgJ(int index) {
        return (Long) args[index];
    }

    public float getArgF(int index) {
        return (Float) args[index];
    }

    public double getArgD(int index) {
        return (Double) args[index];
    }

    public boolean getArgZ(int index) {
        return (Boolean) args[index];
    }
}
