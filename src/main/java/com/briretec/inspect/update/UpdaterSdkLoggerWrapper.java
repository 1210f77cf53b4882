/*
 * Routes the update SDK's log calls to AHLog under the fixed tag UpdaterSdk, each level mapped to
 * the matching AHLog level. The warn and error variants also pass their throwables along.
 */
package com.briretec.inspect.update;

import com.taobao.diandian.util.AHLog;
import com.taobao.update.datasource.logger.Log;

public class UpdaterSdkLoggerWrapper implements Log {

    private static final String TAG = "UpdaterSdk";

    /**
     * Every method returns 0 whatever AHLog did, so the return value carries no result for the
     * caller.
     */
    @Override
    public int v(String s) {
        AHLog.Logv(TAG, s);
        return 0;
    }

    @Override
    public int d(String s) {
        AHLog.Logd(TAG, s);
        return 0;
    }

    @Override
    public int i(String s) {
        AHLog.Logi(TAG, s);
        return 0;
    }

    @Override
    public int w(String s) {
        AHLog.Logw(TAG, s);
        return 0;
    }

    @Override
    public int e(String s) {
        AHLog.Loge(TAG, s);
        return 0;
    }

    @Override
    public int e(String s, Throwable throwable) {
        AHLog.Loge(TAG, s, throwable);
        return 0;
    }

    @Override
    public int w(String s, Throwable throwable) {
        AHLog.Logw(TAG, s, throwable);
        return 0;
    }
}
