/*
 * Does the same tracking as the Activity-typed delegate but accepts any Object as the page.
 * Creation-time exposure and skip handling apply only when the page is an Activity. Resume and
 * pause reporting apply to any page that implements IJKStaPage: resume sends an appearance and
 * pause sends the matching disappearance.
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

public class StaPageDelegate implements IPageDelegate {

    @Override
    public void onPageCreated(Object page, Bundle savedInstanceState) {
        // The Activity check gates both branches because startExpoTrack takes an Activity;
        // non-Activity pages skip creation-time handling entirely.
        if(page instanceof Activity){
            if(page instanceof IJKExposure){
                if(((IJKExposure)page).isExposureEnabled()){
                    UTTeamWork.getInstance().startExpoTrack((Activity) page);
                }
            }

            if(page instanceof IJKStaPage){
                if(((IJKStaPage)page).isSkipUt()){
                    UserTrackHelper.skipPage(page);
                }
            }
        }

    }

    @Override
    public void onPageStarted(Object page) {

    }

    @Override
    public void startPageForResult(Intent intent, int requestCode, Bundle options) {

    }

    @Override
    public void onPageResumed(Object page) {
        // isInstance is false for null, so a null page is ignored. For a page with an empty spm
        // and B segment "detail", the reported spm becomes SPMA + ".detail.0.0".
        if(IJKStaPage.class.isInstance(page)){
            IJKStaPage staPage = (IJKStaPage)page;
            if(!TextUtils.isEmpty(staPage.getspm())){
                UserTrackHelper.pageAppear(page,staPage.getspm(),staPage.getEvct(),staPage.getPageUTParams());
            }else if(!TextUtils.isEmpty(staPage.getPageSpmB())){
                UserTrackHelper.pageAppear(page, new StringBuffer().append(UserTrackHelper.SPMA).append(".").append(staPage.getPageSpmB())
                        .append(".0.0").toString(), staPage.getEvct(), staPage.getPageUTParams());
            }

        }
    }

    @Override
    public void onPagePaused(Object page) {
        // Mirrors the resume condition, so each disappearance follows an appearance for the same
        // page.
        if(IJKStaPage.class.isInstance(page)){
            IJKStaPage staPage = (IJKStaPage)page;
            if(!TextUtils.isEmpty(staPage.getspm())
                    || !TextUtils.isEmpty(staPage.getPageSpmB())
            ){
                UserTrackHelper.pageDisAppear(page);
            }
        }
    }

    @Override
    public void onPageStopped(Object page) {

    }

    @Override
    public void onPageDestroyed(Object page) {

    }
}
