/*
 * Keeps one process-wide Application and environment string, reached through getInstance and
 * filled by init. Each field is set only while it is still unset. The first call that supplies a
 * value wins, and later calls cannot replace it. isInited looks only at the Application.
 */
package com.briretec.client.baseutils;

import android.app.Application;
import android.text.TextUtils;

public class AHBaseUtils {

    Application application;
    String appEnv = "";

    public static AHBaseUtils getInstance(){
        return Holder.sInstance;
    }

    public String getAppEnvironment(){
        return appEnv;
    }

    public Application getApplication() {
        return application;
    }

    public void init(Application application,String appEnv){
        if(null == this.application){
            this.application = application;
        }
        if(TextUtils.isEmpty(this.appEnv)){
            this.appEnv = appEnv;
        }

    }

    public void init(Application application){
        if(null == this.application){
            this.application = application;
        }
    }

    public boolean isInited(){
        return application != null;
    }

    public static class Holder{
        private static AHBaseUtils sInstance = new AHBaseUtils();

        private Holder(){}
    }

}
