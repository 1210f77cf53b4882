// Stand-in for the login SDK's data provider (outside): keeps the logger the app hands in.
package com.ali.user.mobile.app.dataprovider;

import android.content.Context;

import com.ali.user.mobile.log.LoggerProxy;
import com.taobao.selvodor.GlobalConfig;

public class DataProviderFactory {
    private static final DataProviderFactory PROVIDER = new DataProviderFactory();
    private LoggerProxy loggerProxy;

    public static DataProviderFactory getDataProvider() {
        return PROVIDER;
    }

    public static Context getApplicationContext() {
        return GlobalConfig.getApplication();
    }

    public void setLoggerProxy(LoggerProxy loggerProxy) {
        this.loggerProxy = loggerProxy;
    }

    public LoggerProxy getLoggerProxy() {
        return loggerProxy;
    }
}
