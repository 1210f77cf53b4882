/*
 * Builds Mtop requests and business objects from SendMtopParams, and also serves as a holder whose
 * three Object fields take different meanings per constructor. The fields hold a cache manager, a
 * reporter and a uid; or a Context, a JSON object and a response handler; or a scheduler, an
 * activity and a scheduled task. buildMtopRequest is static and depends on no state.
 * buildMtopBusiness takes that request and casts the context field to Context, so the instance
 * must hold one when called.
 */
package com.efs.sdk.base.core.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.efs.sdk.base.WPKReporter;
import com.efs.sdk.base.core.app.AppContext;
import com.efs.sdk.base.cache.CacheManager;
import com.taobao.tao.remotebusiness.MtopBusiness;
import com.belnotec.ump_mtop_plugin.FlutterMtopResponseHandler;
import com.belnotec.ump_mtop_plugin.SendMtopParams;
import com.uuzuche.lib_zxing.decoding.FinishListener;
import com.uuzuche.lib_zxing.decoding.InactivityTimer$DaemonThreadFactory;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONObject;

/**
 * @Package: com.efs.sdk.base.core.common
 */
public final class MtopSender {

    /**
     * Its type depends on the constructor: a uid, a Context, or the future returned by schedule.
     */
    public Object context;

    public final Object reporter;

    public final Object sink;

    public MtopSender(CacheManager cacheManager, WPKReporter wPKReporter) {
        this.sink = cacheManager;
        this.reporter = wPKReporter;
        wPKReporter.getClass();
        this.context = AppContext.config.mUid;
    }

    public MtopSender(Context context, JSONObject jSONObject, FlutterMtopResponseHandler flutterMtopResponseHandler) {
        this.context = context;
        this.sink = jSONObject;
        this.reporter = flutterMtopResponseHandler;
    }

    public MtopSender(FragmentActivity fragmentActivity) {
        this.sink = Executors.newSingleThreadScheduledExecutor(new InactivityTimer$DaemonThreadFactory());
        this.context = null;
        this.reporter = fragmentActivity;
        // Schedules a FinishListener for the activity to run 300 seconds later on the
        // single-thread scheduler, and keeps the returned future in context.
        this.context =
                ((ScheduledExecutorService) this.sink)
                        .schedule(
                                new FinishListener((Activity) this.reporter),
                                300L,
                                TimeUnit.SECONDS);
    }

    public static MtopRequest buildMtopRequest(SendMtopParams sendMtopParams) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(sendMtopParams.api);
        mtopRequest.setVersion(sendMtopParams.v);
        mtopRequest.setNeedEcode(sendMtopParams.needEcode);
        mtopRequest.setNeedSession(sendMtopParams.needSession);
        // The data map is serialized to JSON only when non-empty, but the raw map is always kept
        // in dataParams as well.
        if (!sendMtopParams.data.isEmpty()) {
            mtopRequest.setData(new JSONObject(sendMtopParams.data).toString());
        }
        mtopRequest.dataParams = sendMtopParams.data;
        return mtopRequest;
    }

    public final MtopBusiness buildMtopBusiness(MtopRequest mtopRequest, SendMtopParams sendMtopParams) {
        Mtop mtop = Mtop.instance(sendMtopParams.instanceName, (Context) this.context);
        if (mtop != null) {
            MtopBusiness build = MtopBusiness.build(mtop, mtopRequest);
            // The login UI is enabled for every sessionOption except exactly "AutoLoginOnly";
            // sessionOption must be non-null.
            build.showLoginUI(!sendMtopParams.sessionOption.equals("AutoLoginOnly"));
            build.protocol(ProtocolEnum.HTTPSECURE);
            // Only the exact string "POST" selects POST; anything else, including "post" or null,
            // falls back to GET.
            build.reqMethod("POST".equals(sendMtopParams.method) ? MethodEnum.POST : MethodEnum.GET);
            build.useCache();
            if (sendMtopParams.wuaFlag > 0) {
                build.useWua();
            }
            // extHeaders must be non-null, since size() is called on it directly.
            HashMap hashMap = sendMtopParams.extHeaders;
            if (hashMap.size() > 0) {
                build.headers(hashMap);
            }
            // User-Agent is added in a separate headers call after the extra headers.
            if (!TextUtils.isEmpty(sendMtopParams.userAgent)) {
                HashMap hashMap2 = new HashMap();
                hashMap2.put("User-Agent", sendMtopParams.userAgent);
                build.headers(hashMap2);
            }
            // dataType is upper-cased and then matched by name; a value with no matching constant
            // makes valueOf throw IllegalArgumentException, and a null dataType throws before
            // that.
            build.setJsonType(JsonTypeEnum.valueOf(sendMtopParams.dataType.toUpperCase()));
            return build;
        }
        // Reached only when Mtop.instance returned null for the given instance name.
        throw new IllegalStateException(
                "mtop instance" + sendMtopParams.instanceName + " not found");
    }
}
