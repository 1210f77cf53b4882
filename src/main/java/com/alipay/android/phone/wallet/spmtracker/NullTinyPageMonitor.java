/*
 * Implements ITinyPageMonitor with every callback empty, including both pageOnPause overloads, so
 * each call ignores its arguments and has no effect.
 */
package com.alipay.android.phone.wallet.spmtracker;

import android.os.Parcelable;

import java.util.Map;

public class NullTinyPageMonitor implements ITinyPageMonitor {
    @Override
    public void pageOnResume(Object page, String pageId) {
    }

    @Override
    public void pageOnPause(Object page, String pageId, String postPageSpmId, Map<String, String> extParams) {
    }

    @Override
    public void pageOnPause(Object page, String pageId, String postPageSpmId, Map<String, String> extParams, String extraInfo) {
    }

    @Override
    public void pageOnDestroy(Object page) {
    }

    @Override
    public void setPageParams(String params, int maxStep) {
    }

    @Override
    public void setCurrentPageInfo(Parcelable pageInfo) {
    }
}
