// Stand-in for Huawei HMS's API exception (a phone maker's push service, not rebuilt).
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
