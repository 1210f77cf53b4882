package com.dramelor.sdk.admin;

import android.content.Context;

/**
 * Set by the host app: shares a journal's name and address.
 */
public interface OnShareListener {

    void onShareSite(String title, String url, Context context);
}
