package com.briretec.llm.assistant.xupdate;

import android.app.Application;
import android.content.Context;

import com.briretec.llm.assistant.xupdate.proxy.IUpdateHttpService;

/** The update library's global settings, and the entry to one update check (newBuild). */
public final class XUpdate {
    private static final XUpdate sInstance = new XUpdate();

    Application mContext;
    boolean mIsWifiOnly = true;
    boolean mIsGet = false;
    boolean mIsAutoMode = false;
    String mApkCacheDir;
    IUpdateHttpService mIUpdateHttpService;

    private XUpdate() {
    }

    public static XUpdate get() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public static Context getContext() {
        return sInstance.mContext;
    }

    /** Checks only on Wi-Fi when true. */
    public XUpdate isWifiOnly(boolean isWifiOnly) {
        mIsWifiOnly = isWifiOnly;
        return this;
    }

    /** Queries with GET when true, else POST. */
    public XUpdate isGet(boolean isGet) {
        mIsGet = isGet;
        return this;
    }

    /** Downloads and installs without asking when true. */
    public XUpdate isAutoMode(boolean isAutoMode) {
        mIsAutoMode = isAutoMode;
        return this;
    }

    public XUpdate setApkCacheDir(String apkCacheDir) {
        mApkCacheDir = apkCacheDir;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        mIUpdateHttpService = service;
        return this;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
