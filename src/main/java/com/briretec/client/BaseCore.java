/*
 * Passes the application to the PageStack singleton's init, the only setup step done here.
 */
package com.briretec.client;

import android.app.Application;

import com.briretec.client.global.PageStack;

public class BaseCore {
    /**
     * 初始化BaseCore
     * @param application
     */
    public static void init(Application application) {
        PageStack.getInstance().init(application);
    }
}
