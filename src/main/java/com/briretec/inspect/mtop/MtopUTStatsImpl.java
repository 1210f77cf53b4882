/*
 * Filters mtop performance commits and forwards only sampled ones to user tracking. The first
 * onRegister call loads the API whitelist and sampling rate from the "ah_mtop_config" Orange group
 * and registers a listener that reloads them on every update. onCommit drops a commit whose type
 * is not "mtopStats", that has no user id, that falls outside the rate, or whose API is not on the
 * whitelist.
 */
package com.briretec.inspect.mtop;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briretec.client.usertrack.UserTrackHelper;
import com.taobao.selvodor.model.UserInfo;
import com.taobao.diandian.util.StringUtils;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.stat.IUploadStats;

/**
 * mtop 性能统计按灰度上报
 */
public class MtopUTStatsImpl implements IUploadStats {
    /**
     * Guards onRegister so that config loading and listener registration happen only once per
     * instance.
     */
    private volatile boolean isRegistered = false;

    /**
     * Replaced as a whole by resetConfigs. It stays null until the first onRegister call, and
     * onCommit treats null as no match.
     */
    private List<String> whiteApis;
    /**
     * Percentage of users whose stats are reported. At 0, which is also the config default, nobody
     * reports.
     */
    private int rate = 0;
    @Override
    public void onCommit(String module, String type, Map<String, String> dimensionValues, Map<String, Double> measureValue) {

        if (!"mtopStats".equals(type)){// 不是MTOP的性能统计

            return;

        }
        if (TextUtils.isEmpty(UserInfo.getInstance().getUserId())){// 无userId 上报丢弃

            return;

        }
        // A user reports when userId mod 100 is below rate. With userId 12345 the remainder is 45,
        // so that user reports only when rate is 46 or more.
        if (!(StringUtils.parserLong(UserInfo.getInstance().getUserId()) % 100< rate)){// 根据灰度概率决定上报与否

            return;

        }
        String api = dimensionValues.get("api");
        // Read once into a local so the whole check uses one list, even if resetConfigs replaces
        // the field in the meantime.
        List<String> whiteApis = this.whiteApis;
        if (whiteApis == null || !whiteApis.contains(api)){// 配置未命中

            return;

        }
        Map<String, String> data = new HashMap<String, String>();
        // Each measure is written with String.valueOf, so a measure missing from measureValue is
        // sent as the text "null".
        data.put("totalTime",String.valueOf(measureValue.get("totalTime")));
        data.put("networkExeTime",String.valueOf(measureValue.get("networkExeTime")));
        data.put("allTime",String.valueOf(measureValue.get("allTime")));
        data.put("serverRT",String.valueOf(measureValue.get("serverRT")));
        UserTrackHelper.custom("mtopStats",api,dimensionValues.get("ret"),"",data);
    }

    @Override
    public void onRegister(String module, String monitorPoint, Set<String> dimensions, Set<String> measures, boolean isCommitDetail) {

        if (!isRegistered){
            isRegistered = true;
            resetConfigs();
            OrangeConfig.getInstance().registerListener(new String[]{"ah_mtop_config"}, new OConfigListener() {
                @Override
                public void onConfigUpdate(String groupName, Map<String, String> stringStringMap) {
                    resetConfigs();
                }
            },true);
        }
    }

    private void resetConfigs(){
        whiteApis = JSON.parseArray(OrangeConfig.getInstance().getConfig("ah_mtop_config","mtopStats_white_apis",""),String.class);
        rate = StringUtils.parserInt(OrangeConfig.getInstance().getConfig("ah_mtop_config","mtopStats_user_rate","0"));
    }
}
