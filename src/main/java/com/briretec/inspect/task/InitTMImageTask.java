/*
 * Initialises the image utility and sets the Phenix cache-key rule: disk keys drop the URL query,
 * memory keys stay unchanged, and the image flow monitor is set to null.
 */
package com.briretec.inspect.task;

import com.briretec.boottask.Task;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.diandian.util.AHLog;
import com.taobao.phenix.cache.CacheKeyInspector;
import com.taobao.phenix.intf.Phenix;
import com.tmall.wireless.ui.util.TMImageUtil;

public class InitTMImageTask extends Task {
    private static final String TAG = "InitTMImageTask";

    public InitTMImageTask(int priority) {
        super(priority, "InitTMImageTask");
    }

    /**
     * Query strings are cut at the first '?', so img/a.jpg?w=1 becomes img/a.jpg. URLs containing
     * x-oss-process are kept whole, so their processing parameters stay part of the key. A '?' at
     * index 0 also leaves the URL whole.
     */
    private String getNoParamUrl(String url) {
        if (url.contains("x-oss-process")) {
            return url;
        }
        int i = url.indexOf('?');
        return i > 0 ? url.substring(0, i) : url;
    }

    @Override
    public void run() {
        TMImageUtil.init(GlobalConfig.getApplication());
        Phenix.instance().setCacheKeyInspector(new CacheKeyInspector() {
            @Override
            public String inspectDiskCacheKey(String originUrl, String cacheKey) {
                return getNoParamUrl(originUrl);
            }

            @Override
            public String inspectMemoryCacheKey(String originUrl, String cacheKey) {
                return cacheKey;
            }
        });
        Phenix.instance().setImageFlowMonitor(null);
        AHLog.Logd(TAG, "InitTMImageTask end");
    }
}
