package com.dramelor.sdk.admin;

/**
 * Answer of the access check: type 0..3 is the form the article may be read in (full or trial,
 * html or pdf); a negative type refuses, with the reason in msg.
 */
public interface PermissionListener {

    void onCheckPermission(int type, String msg);
}
