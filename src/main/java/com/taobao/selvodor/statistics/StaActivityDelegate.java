/*
 * Implements every IPageDelegate callback for an Activity with an empty body, so attaching this
 * delegate records nothing and leaves page behaviour unchanged.
 */
package com.taobao.selvodor.statistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briretec.client.base.IPageDelegate;

public class StaActivityDelegate implements IPageDelegate<Activity> {
    @Override
    public void onPageCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onPageStarted(Activity activity) {

    }

    @Override
    public void onPageResumed(Activity activity) {

    }

    @Override
    public void onPagePaused(Activity activity) {

    }

    @Override
    public void onPageStopped(Activity activity) {

    }

    @Override
    public void onPageDestroyed(Activity activity) {

    }

    /**
     * Launches nothing; the intent, request code and bundle are all ignored.
     */
    @Override
    public void startPageForResult(Intent intent, int i, Bundle bundle) {

    }
}
