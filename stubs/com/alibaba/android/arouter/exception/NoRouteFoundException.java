// Stand-in for ARouter's NoRouteFoundException: no group table or no entry for a path.
package com.alibaba.android.arouter.exception;

public class NoRouteFoundException extends RuntimeException {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
