/*
 * Plain settings holder with an international flag, false by default, and a user id.
 */
package com.efs.sdk.base;

public final class WPKConfig {
    public boolean mIsIntl = false;

    /**
     * uid
     */
    public String mUid;
}
