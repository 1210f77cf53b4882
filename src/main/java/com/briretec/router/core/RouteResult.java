/*
 * Describes the outcome of a route as SUCCESS or FAIL, created only through the success and fail
 * factories. Failures carry a message and optional extra key/value details.
 */
package com.briretec.router.core;

import androidx.annotation.Nullable;

import java.util.Map;

public class RouteResult {
    public enum Result {
        SUCCESS,
        FAIL
    }

    private Result result;
    private String errorMsg;
    /**
     * This is null for every success and for failures created through fail(String).
     */
    private Map<String/*key*/, String/*value*/> errorExtensions;

    private RouteResult(Result result) {
        this.result = result;
    }

    private RouteResult(Result result, String errorMsg,
                       Map<String, String> errorExtensions) {
        this.result = result;
        this.errorMsg = errorMsg;
        this.errorExtensions = errorExtensions;
    }

    public static RouteResult fail(String errorMsg) {
        return fail(errorMsg, null);
    }

    public static RouteResult fail(String errorMsg, @Nullable Map<String, String> errorExtensions) {
        return new RouteResult(Result.FAIL, errorMsg, errorExtensions);
    }

    public static RouteResult success() {
        return new RouteResult(Result.SUCCESS);
    }

    public Map<String, String> getErrorExtensions() {
        return errorExtensions;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * This checks only the result value. AHRouterInternal also returns success when an interceptor
     * handled the uri, so true does not mean that a processor ran.
     */
    public boolean isSuccess() {
        return result == Result.SUCCESS;
    }

    @Override
    public String toString() {
        return "RouteResult{" +
                "result=" + result +
                ", errorMsg='" + errorMsg + '\'' +
                ", errorExtensions=" + errorExtensions +
                '}';
    }
}
