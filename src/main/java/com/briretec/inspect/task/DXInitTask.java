/*
 * Boot task that sets up DinamicX templates. run initializes the SDK (logging, routing, tracking,
 * a data parser, an image service, an Mtop bridge and the ability kit), registers the getUserInfo
 * evaluator, initializes the DX wrapper and preloads two templates. Template fetches go through
 * the nested DXBusiness, which sends the scene list to a remote API and passes a non-empty reply
 * to the fetcher callback.
 */
package com.briretec.inspect.task;

import android.app.Application;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build;
import com.briretec.boottask.Task;
import com.briretec.dinamicX.AlihDinamicXInitConfig;
import com.briretec.dinamicX.AlihDinamicXManager;
import com.briretec.dinamicX.api.IAHDxEvaluator;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.api.mtop.IMtopCallback;
import com.briretec.dinamicX.template.DXTemplateResponse;
import com.briretec.dinamicX.template.IDXTemplateFetcherCallback;
import com.briretec.dinamicX.wrapper.AHDXWrapper;
import com.briretec.dinamicX.service.AHDXImageServiceImp;
import com.briretec.llm.assistant.dx.DXLogImpl;
import com.briretec.llm.assistant.dx.DxRouterImpl;
import com.briretec.llm.assistant.dx.DxTemplateCache;
import com.briretec.llm.assistant.dx.DxUserTrackImpl;
import com.briretec.llm.assistant.dx.dataparser.DXDataParserToJSONObject;
import com.briretec.llm.assistant.main.network.MtopBusiness;
import com.briretec.llm.assistant.main.utils.AppGlobals;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.selvodor.business.BaseRemoteBusiness;
import com.taobao.android.AliImageServiceFetcher;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityGlobalInitConfig;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.template.utils.DXHashUtil;
import com.taobao.android.tbabilitykit.dx.DXUpdateTemplateAbility;
import com.taobao.diandian.util.AHLog;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class DXInitTask extends Task {

    private static final String TAG = "DXInitTask";

    public DXInitTask(int priority) {
        super(priority, TAG);
    }

    /**
     * 创建默认的dataParserMap
     *
     * @return 包含toJSONObject解析器的Map
     */
    private static DXLongSparseArray<IDXDataParser> createGlobalDataParserMap() {
        // Sized for its single entry, which is keyed by DXHashUtil's hash of the name toJSONObject
        // rather than by the string itself.
        DXLongSparseArray<IDXDataParser> globalDataParserMap = new DXLongSparseArray<>(1);
        globalDataParserMap.put(DXHashUtil.hash("toJSONObject"), new DXDataParserToJSONObject());
        return globalDataParserMap;
    }

    /**
     * Builds a DXBusiness whose listener turns the raw remote reply into calls on callback. Errors
     * go to onError, while a String body is parsed into a DXTemplateResponse and passed to
     * onSuccess only when its result list is non-empty.
     */
    private DXBusiness getDXBusiness(IDXTemplateFetcherCallback callback) {
        DXBusiness dxBusiness = new DXBusiness();
        dxBusiness.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            @Override
            public void onError(RemoteBusiness remoteBusiness, Object obj, int requestType, MtopResponse mtopResponse) {
                AHLog.Logi(TAG, "getDXTemplateData request onFail error:" + mtopResponse);
                // callback may be null, in which case the error is only logged.
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess(RemoteBusiness remoteBusiness, Object obj, int requestType, Object outData) {
                AHLog.Logi(TAG, "DXTask getDXTemplateData 请求成功");
                // A non-String body, a null parse, or a null or empty result list all return
                // silently, so callback then gets neither onSuccess nor onError for that request.
                if (!(outData instanceof String)) {
                    return;
                }

                DXTemplateResponse dxTemplateResponse = JSON.parseObject((String) outData, DXTemplateResponse.class);

                if (dxTemplateResponse == null) {
                    return;
                }

                List<DXTemplateResponse.Result> results = dxTemplateResponse.result;
                if (results == null || results.size() == 0) {
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(dxTemplateResponse);
                }
            }
        });
        return dxBusiness;
    }

    /**
     * Initializes the DinamicX manager from the builder and attaches the image service. It then
     * installs an IMtop bridge that maps DX request data onto this app's Mtop layer, and finally
     * sets up the ability kit.
     */
    private static void initDinamicXSDK(Application application) {
        AlihDinamicXInitConfig.Builder builder = new AlihDinamicXInitConfig.Builder()
                .setAppName("app_aidoctor")
                .setIsDebug(GlobalConfig.isDebug())
                .setDxLogImpl(new DXLogImpl())
                .setDXRouterImpl(new DxRouterImpl())
                .setUserTrackImpl(new DxUserTrackImpl())
                .setGlobalDataParserMap(createGlobalDataParserMap());
        AlihDinamicXManager.getInstance().init(application, builder.build());

        AliImageServiceFetcher.setImageService(AHDXImageServiceImp.getInstance());

        AlihDinamicXManager.getInstance().setMtopImpl(new IMtop() {
            @Override
            public void startRequest(RequestData requestData, IMtopCallback callback) {
                // 转mtop参数
                DianApiInData params = new DianApiInData();
                // API name, version and the ecode flag are copied one to one; a null inDatas map
                // adds no data parameters.
                params.setAPI_NAME(requestData.api);
                params.setVERSION(requestData.version);
                params.setNEED_ECODE(requestData.needEcode);
                Map<String, String> inDatas = requestData.inDatas;
                if (inDatas != null) {
                    Iterator<String> iter = inDatas.keySet().iterator();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Each key's value is read back from requestData.inDatas, the same map
                        // being iterated, and added as a data parameter.
                        params.addDataParam(key, requestData.inDatas.get(key));
                    }
                }
                // mtop请求
                MtopBusiness business = new MtopBusiness();
                // Requests the reply body as a String over GET; neither callback below reads the
                // int or Object arguments it receives.
                business.request(params, String.class, 710001, params, MethodEnum.GET, new IRemoteBusinessRequestListener() {
                    @Override
                    public void onError(RemoteBusiness remoteBusiness, Object o, int i, MtopResponse mtopResponse) {
                        // Only the Mtop error message is forwarded to the DX callback.
                        callback.onError(mtopResponse.getRetMsg());
                    }

                    @Override
                    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int i, Object outData) {
                        // The String body is parsed into a fastjson object for the DX callback.
                        callback.onSuccess(JSON.parseObject((String) outData));
                    }
                });
            }
        });

        initTBAbility();
    }

    /**
     * Registers a single global ability builder, for template updates, under a fixed string key
     * used exactly as written, then initializes the ability engine with that map.
     */
    private static void initTBAbility() {
        // 初始化TBAbilityKit
        AKAbilityGlobalInitConfig.Builder builder = new AKAbilityGlobalInitConfig.Builder();
        Map<String, AKIBuilderAbility> builderAbilityMap = new HashMap<>();
        builderAbilityMap.put("-3230627156620387701", new DXUpdateTemplateAbility.Builder());
        builder.withGlobalAbilityKitMap(builderAbilityMap);
        AKAbilityEngine.init(builder.build());
    }

    /**
     * The template fetcher is set before templates are requested. Each fetch creates its own
     * DXBusiness bound to that fetch's callback, so separate fetches never share a listener.
     */
    private void preLoad() {
        AlihDinamicXManager.getInstance().setDxTemplateFetcher((templates, callback) -> getDXBusiness(callback).getDXTemplateData(templates));

        List<String> templateList = new ArrayList<>();
        templateList.add("ah_aic_vip_dialog");
        templateList.add("ah_aic_auth_remind");
        AlihDinamicXManager.getInstance().requestTemplate(templateList, new IDXTemplateFetcherCallback() {
            @Override
            public void onError() {
                // Failures are only logged at debug level, and no retry is made here.
                AHLog.Logd(TAG, "preLoad template fail");
            }

            @Override
            public void onSuccess(DXTemplateResponse dxTemplateResponse) {
                AHLog.Logd(TAG, "preLoad template success:" + JSON.toJSONString(dxTemplateResponse));
                // A successful response is logged in full as JSON and then stored in the shared
                // template cache.
                DxTemplateCache.INSTANCE.updateTemplateCache(dxTemplateResponse);
            }
        });
    }

    // 注册Evaluator
    private static void registerDxEvaluator() {
        // The getUserInfo evaluator ignores its arguments and returns the current user info,
        // serialized and reparsed into a fastjson object. Any exception along the way is logged,
        // and null is returned.
        AlihDinamicXManager.getInstance().registerEvaluator("getUserInfo", new IAHDxEvaluator() {
            @Override
            public Object getValue(@Nullable Object[] objects) {
                try {
                    return JSON.parseObject(JSON.toJSONString(AppGlobals.INSTANCE.getUserInfo()));
                } catch (Exception e) {
                    AHLog.Loge(TAG, "Evaluator getDoctorInfo error: " + e.getMessage());
                }
                return null;
            }
        });
    }

    @Override
    public void run() {
        // All four steps share one try block, so an exception from one skips the steps after it,
        // such as preloading when SDK init fails; only the message is logged, not the stack trace.
        try {
            initDinamicXSDK(getApplication());
            registerDxEvaluator();
            AHDXWrapper.getInstance().init(getApplication());
            preLoad();
        } catch (Exception e) {
            AHLog.Loge(TAG, "DXInitTask error: " + e.getMessage());
        }
    }

    /**
     * Remote business that asks the scene template list API for the given template names.
     */
    public static class DXBusiness extends BaseRemoteBusiness {
        private static final String GET_SCENE_TEMPLATE_LIST = "mtop.briretec.mobile.app.card.getSceneTemplateList";
        public static final int s_RT_GET_SCENE_TEMPLATE_LIST_DATA = 1;

        /**
         * Builds the request from the app key, app version and OS release plus a JSON array
         * holding one sceneType object per template name, in list order, then starts it. For
         * example, names a and b give sceneTypes [{"sceneType":"a"},{"sceneType":"b"}]. An empty
         * list sends an empty array, and a null list throws NullPointerException in the loop.
         */
        public RemoteBusiness getDXTemplateData(List<String> templateList) {
            DianApiInData params = new DianApiInData();
            params.setNEED_ECODE(false);
            params.setAPI_NAME(GET_SCENE_TEMPLATE_LIST);
            params.setVERSION("1.0");
            params.addDataParam("appKey", GlobalConfig.getAppKey());
            params.addDataParam("appVersion", GlobalConfig.getVersion());
            params.addDataParam("osVersion", Build.VERSION.getRELEASE());
            JSONArray sceneJsonArray = new JSONArray();
            for (String scene : templateList) {
                JSONObject sceneJsonObj = new JSONObject();
                sceneJsonObj.put("sceneType", scene);
                sceneJsonArray.add(sceneJsonObj);
            }
            params.addDataParam("sceneTypes", sceneJsonArray.toJSONString());
            return startRequest(params, null, s_RT_GET_SCENE_TEMPLATE_LIST_DATA);
        }
    }
}
