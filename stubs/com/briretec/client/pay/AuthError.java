// Stand-in for the app's Alipay payment module (billing service, not rebuilt): why an authorisation failed.
package com.briretec.client.pay;

public enum AuthError {
    UNAVAILABLE, CANCELED
}
