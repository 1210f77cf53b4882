// Stand-in for Honor push's API exception (a phone maker's push service, not rebuilt): an error code and message.
package com.hihonor.push.sdk.common.data;

public class ApiException extends Exception {
    public final int errorCode;
    public final String message;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }
}
