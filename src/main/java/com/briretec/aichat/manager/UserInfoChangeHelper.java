/*
 * Compares two serialised user records: if both are null or empty there is no change, so null
 * versus "" counts as unchanged; otherwise any textual difference counts as a change.
 */
package com.briretec.aichat.manager;

public final class UserInfoChangeHelper {
    private UserInfoChangeHelper() {

    }

    public static boolean hasChanged(String oldData, String newData) {
        if (isEmpty(oldData) && isEmpty(newData)) {
            return false;
        } else if (oldData == null) {
            return newData != null;
        } else {
            return !oldData.equals(newData);
        }
    }

    private static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
