/*
 * Sends one permission decision to AHMonitor both as a statistic and as a log entry, under the
 * SECURITY domain and the permission business domain.
 */
package com.briretec.ahpermission.security;

import com.briretec.client.monitor.AHMLog;
import com.briretec.client.monitor.AHMStat;
import com.briretec.client.monitor.AHMonitor;

import java.util.ArrayList;
import java.util.List;

public class PermissionSecurityMonitor {
    private static final String DOMAIN = "SECURITY";
    private static final String BIZ_DOMAIN = "permission";
    private static final String KEY_PATH="path";
    private static final String KEY_PERMISSION="permission";
    private static final String KEY_ENV="env";
    private static final String KEY_COST="cost";
    private static final String KEY_RESULT="result";
    static {
        List<String> mv = new ArrayList<>();
        mv.add(KEY_COST);
        List<String> dv =new ArrayList<>();
        dv.add(KEY_ENV);
        dv.add(KEY_PERMISSION);
        dv.add(KEY_PATH);
        dv.add(KEY_RESULT);
        AHMonitor.register(DOMAIN, BIZ_DOMAIN, mv, dv);
    }

    /**
     * env receives the platform; cost is always "0", so only the dimension counts carry data. The
     * log keeps path and result, with info holding the query params, permission as ext id and the
     * platform as ext1.
     */
    public static void reportCallPermission(String env,String permission,String path,String info,String result){
        AHMStat ahmStat = new AHMStat(DOMAIN, BIZ_DOMAIN);
        ahmStat.addDimensionValue(KEY_PATH,path);
        ahmStat.addDimensionValue(KEY_PERMISSION,permission);
        ahmStat.addDimensionValue(KEY_ENV,env);
        ahmStat.addDimensionValue(KEY_RESULT,result);
        ahmStat.addMeasureValue(KEY_COST,"0");
        AHMonitor.commitStat(ahmStat);

        AHMLog ahmLog = new AHMLog(DOMAIN,BIZ_DOMAIN,path,result);
        ahmLog.setInfo(info);
        ahmLog.setExtId(permission);
        ahmLog.setExt1(env);
        AHMonitor.log(ahmLog);
    }
}
