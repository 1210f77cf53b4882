/*
 * Hooks user tracking into an Activity's lifecycle. On creation it may start exposure tracking or
 * mark the page as skipped. On resume it reports a page appearance with an spm value, and on pause
 * it reports a disappearance under the same condition, so appear and disappear calls stay paired.
 * The other lifecycle callbacks do nothing.
 */
package com.briretec.client.base.delegate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.briretec.client.base.IPageDelegate;
import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.selvodor.statistics.IJKExposure;
import com.taobao.selvodor.statistics.IJKStaPage;
import com.ut.mini.internal.UTTeamWork;

/**
 * Activity ut统计委托
 */
@Deprecated
public class StaActivityDelegate implements IPageDelegate<Activity> {

    @Override
    public void onPageCreated(Activity page, Bundle savedInstanceState) {
        // Exposure tracking starts only for pages that implement IJKExposure and opt in.
        if(page instanceof IJKExposure){
            if(((IJKExposure)page).isExposureEnabled()){
                UTTeamWork.getInstance().startExpoTrack(page);
            }
        }

        // A page that asks to be skipped is handed to UserTrackHelper.skipPage at creation, before
        // any resume report.
        if(page instanceof IJKStaPage){
            if(((IJKStaPage)page).isSkipUt()){
                UserTrackHelper.skipPage(page);
            }
        }
    }

    @Override
    public void onPageStarted(Activity page) {

    }

    @Override
    public void startPageForResult(Intent intent, int requestCode, Bundle options) {

    }

    @Override
    public void onPageResumed(Activity page) {
        if(IJKStaPage.class.isInstance(page)){
            IJKStaPage staPage = (IJKStaPage)page;
            // A full spm wins; otherwise one is built from the B segment, e.g. SPMA "a" with B
            // "list" gives "a.list.0.0". When both are empty nothing is reported.
            if(!TextUtils.isEmpty(staPage.getspm())){
                UserTrackHelper.pageAppear(page,staPage.getspm(),staPage.getEvct(),staPage.getPageUTParams());
            }else if(!TextUtils.isEmpty(staPage.getPageSpmB())){
                UserTrackHelper.pageAppear(page, new StringBuffer().append(UserTrackHelper.SPMA).append(".").append(staPage.getPageSpmB())
                        .append(".0.0").toString(), staPage.getEvct(), staPage.getPageUTParams());
            }

        }
    }

    @Override
    public void onPagePaused(Activity page) {
        if(IJKStaPage.class.isInstance(page)){
            IJKStaPage staPage = (IJKStaPage)page;
            // Same emptiness test as onPageResumed, so a disappearance is sent only for pages that
            // reported an appearance.
            if(!TextUtils.isEmpty(staPage.getspm())
                    || !TextUtils.isEmpty(staPage.getPageSpmB())
            ){
                UserTrackHelper.pageDisAppear(page);
            }
        }
    }

    @Override
    public void onPageStopped(Activity page) {

    }

    @Override
    public void onPageDestroyed(Activity page) {

    }
}
