/*
 * Shows and hides a splash fragment over the activity's content view, using the manifest's page
 * name, icons and timeout read once at construction. showSplashView adds the fragment under the
 * tag "splash_view" and schedules hideSplashView on the main looper after the timeout.
 * hideSplashView finds the fragment by that tag and removes it. The mHasShown flag ties the two:
 * show does nothing while it is set, and hide does nothing while it is clear, so a manual hide
 * before the timer fires turns the later timed call into a no-op.
 */
package com.taobao.pha.core.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.taobao.pha.core.model.ManifestModel;
import com.taobao.pha.core.model.SplashViewIconModel;
import com.taobao.pha.core.phacontainer.SplashFragment;

import java.util.ArrayList;

public class SplashViewController {

    private AppController mAppController;
    private String        mPageName;
    private ArrayList<SplashViewIconModel> mIcons = new ArrayList<>();
    /**
     * Delay in milliseconds before the automatic hide; it stays 0 when the manifest is absent, so
     * the hide is then posted with no delay.
     */
    private int           mSplashViewTimeout;
    private boolean       mHasShown = false;

    public SplashViewController(@NonNull AppController appController) {
        this.mAppController = appController;
        ManifestModel manifestModel = appController.getManifestModel();
        if (manifestModel != null) {
            mIcons = manifestModel.icons;
            mPageName = manifestModel.pageName;
            mSplashViewTimeout = manifestModel.splashViewTimeout;
        }
    }

    @UiThread
    public boolean hideSplashView() {
        if (!mHasShown) {
            return false;
        }
        Context context = mAppController.getContext();
        // Only a FragmentActivity has a support FragmentManager; for any other context the flag is
        // still cleared below.
        if (context instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
            if (fragmentManager != null) {
                Fragment fragment = fragmentManager.findFragmentByTag("splash_view");
                if (fragment != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state, where commit would throw.
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        }
        mHasShown = false;
        return true;
    }

    public boolean showSplashView() {
        Context context = mAppController.getContext();
        if (mHasShown || !(context instanceof FragmentActivity)) {
            return false;
        }
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // A splash needs a non-empty page name and at least one icon; otherwise nothing is added.
        if (fragmentManager != null && !TextUtils.isEmpty(mPageName) && mIcons.size() > 0) {
            // check if exist
            Fragment fragment = fragmentManager.findFragmentByTag("splash_view");
            if (fragment != null) {
                return false;
            }
            Bundle args = new Bundle();
            args.putString("pha_container_splash_view_name", mPageName);
            args.putSerializable("pha_container_splash_view_icons", mIcons);

            fragment = Fragment.instantiate(context, SplashFragment.class.getName(), args);
            fragmentManager.beginTransaction().add(android.R.id.content, fragment, "splash_view").commitAllowingStateLoss();
            mHasShown = true;

            // Posting through a main-looper Handler runs the timed hide on the UI thread, which
            // hideSplashView requires.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplashView();
                }
            }, mSplashViewTimeout);
        }
        return true;
    }
}
