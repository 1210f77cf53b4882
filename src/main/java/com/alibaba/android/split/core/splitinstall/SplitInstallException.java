/*
 * Runtime error that carries a numeric split install error code; its message joins that code with
 * the text splitInstallConstants gives for it.
 */
package com.alibaba.android.split.core.splitinstall;

import com.alibaba.android.split.model.splitInstallConstants;

public class SplitInstallException extends RuntimeException {
    private final int errorCode;

    public SplitInstallException(int i) {
        super(String.format("Split Install Error(%d): %s", Integer.valueOf(i), splitInstallConstants.toMessage(i)));
        this.errorCode = i;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
