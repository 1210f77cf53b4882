package com.taobao.selvodor.config;

import android.content.Context;

import com.taobao.selvodor.view.CustomActionBar;

/**
 * Builds the custom action bar of each selvodor screen.
 */
public interface IActionBarFactory {
    CustomActionBar createActionBar(Context context);
}
