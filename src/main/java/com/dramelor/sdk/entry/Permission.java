package com.dramelor.sdk.entry;

/**
 * Answer of the access check (auth.html): success, or a code such as -1102 (trial only).
 */
public class Permission {
    public boolean success;
    public String code;
    public String msg;

    public boolean getSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
