/*
 * Applies per-release workarounds to an activity context. Only Android 8.0 (API 26) has one,
 * VersionO; on every other level adapterVersion does nothing.
 */
package com.briretec.client.adapter;

import android.content.Context;
import android.os.Build;

/**
 * 版本升级适配管理类
 */
public class VersionAdapterManager {

    public static void adapterVersion(Context context){
        Impl impl = null;
        int sdk = Build.VERSION.SDK_INT;
        if(sdk == Build.VERSION_CODES.O){
            impl = new VersionO();
        }
        if(impl != null){
            impl.adapterVersion(context);
        }
    }


    public interface Impl{
        void adapterVersion(Context context);
    }
}
