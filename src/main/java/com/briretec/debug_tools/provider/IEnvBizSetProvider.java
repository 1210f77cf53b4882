/*
 * Notified with the activity and the new spinner position when the business environment changes.
 */
package com.briretec.debug_tools.provider;

import android.app.Activity;

public interface IEnvBizSetProvider {
    void onEnvChange(Activity activity, int env);
}
