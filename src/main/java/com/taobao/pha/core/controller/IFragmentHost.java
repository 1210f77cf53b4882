/*
 * Lists what a fragment's host must supply: bar and notch heights, immersive and hidden-navigation
 * state, the navigation start time, URL trust checks, and hooks to downgrade, go back or attach a
 * fragment.
 */
package com.taobao.pha.core.controller;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public interface IFragmentHost {

    int getNavigationBarHeight();

    int getStatusBarHeight();

    int getNotchHeight();

    boolean isImmersiveStatus();

    boolean isNavigationBarHidden();

    boolean isFragment();

    long getNavStartTime();

    boolean isTrustedUrl(@NonNull String url);

    boolean downgrade(@NonNull Uri url, Boolean isUnfrozen);

    boolean back();

    boolean attachToHost(Fragment fragment);
}
