/*
 * Keeps process-wide DinamicX settings in one lazily created instance, reached through
 * getInstance. The nested holder class creates it the first time it is used. init copies the debug
 * flag and app key from an AlihDinamicXInitConfig and registers AHDXImageServiceImp as the image
 * service; the getters then return those values.
 */
package com.briretec.dinamicX;

import android.app.Application;

import com.briretec.dinamicX.service.AHDXImageServiceImp;
import com.taobao.android.AliImageServiceFetcher;

/**
 * 描述:DinamicX管理类
 */
public class AhDxManagerInternal {
    //是否是debug环境,默认为false
    private boolean isDebug = false;
    private boolean hasInit = false;
    private String appKey;

    public static AhDxManagerInternal getInstance() {
        return AhDxManagerInternal.InnerSingletonInstance.instance;
    }

    public static class InnerSingletonInstance {
        static final AhDxManagerInternal instance = new AhDxManagerInternal();

        private InnerSingletonInstance() {}
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * 初始化方法.
     */
    public synchronized void init(Application application, AlihDinamicXInitConfig initConfig) {
        if (hasInit) {
            return;
        }
        // A null config returns before hasInit is set, so a later call with a real config can
        // still initialise; only the first such call has any effect.
        if (initConfig == null) {
            return;
        }

        this.isDebug = initConfig.isDebug;
        this.appKey = initConfig.appKey;

        //设置图片服务
        AliImageServiceFetcher.setImageService(new AHDXImageServiceImp());

        hasInit = true;
    }

    public boolean isDebug() {
        return isDebug;
    }
}
