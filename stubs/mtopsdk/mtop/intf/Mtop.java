// Stand-in for the mtop gateway SDK (outside): one gateway instance; its requests go to the app's server stand-in.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class Mtop {
    private static final Map<String, Mtop> INSTANCES = new HashMap<>();
    private final String instanceId;
    private Context context;
    private EnvModeEnum envMode = EnvModeEnum.ONLINE;
    private final mtopsdk.mtop.global.MtopConfig mtopConfig = new mtopsdk.mtop.global.MtopConfig();
    private String ttid;

    private Mtop(String instanceId, Context context) {
        this.instanceId = instanceId;
        this.context = context;
    }

    public static synchronized Mtop instance(String instanceId, Context context) {
        String id = instanceId == null ? "INNER" : instanceId;
        Mtop mtop = INSTANCES.get(id);
        if (mtop == null) {
            mtop = new Mtop(id, context);
            INSTANCES.put(id, mtop);
        } else if (context != null) {
            mtop.context = context;
        }
        return mtop;
    }

    public static Mtop instance(String instanceId, Context context, String ttid) {
        // The ttid argument is ignored in this stub, unlike the mtop SDK, which uses it when
        // setting up the instance; call registerTtid to keep one.
        return instance(instanceId, context);
    }

    public static Mtop instance(String instanceId, Context context, String ttid, int onlineAppKeyIndex) {
        // This stub also ignores onlineAppKeyIndex, which the SDK applies.
        return instance(instanceId, context);
    }

    public static Mtop instance(Context context) {
        return instance(null, context);
    }

    /** The instance made before under this id, or null. */
    public static synchronized Mtop getInstance(String instanceId) {
        return INSTANCES.get(instanceId);
    }

    public mtopsdk.mtop.global.MtopConfig getMtopConfig() {
        return mtopConfig;
    }

    public Mtop registerTtid(String ttid) {
        this.ttid = ttid;
        return this;
    }

    public String getTtid() {
        return ttid;
    }

    public boolean isInited() {
        return context != null;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getContext() {
        return context;
    }

    public EnvModeEnum getEnvMode() {
        return envMode;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        this.envMode = envMode;
        return this;
    }
}
