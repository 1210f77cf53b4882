/*
 * Sets up the DinamicX template engine once per process and hands out engines, template downloads
 * and the app's custom extension points. The first init call wires optional implementations into
 * static helpers, builds global widget, event-handler and data-parser registries (built-ins first,
 * then the caller's), starts the library and creates the common engine. Engines are created on
 * demand and cached in engineMap by key, and each one gets the shared event chain. A notification
 * listener on the common engine retries failed downloads and then tells registered download
 * listeners about finished and failed items. Custom event callbacks and evaluators live in
 * synchronized maps that templates reach through handleCustomEvent and handleEvaluator.
 */
package com.briretec.dinamicX;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.dinamicX.api.DXRichEmojiHandler;
import com.briretec.dinamicX.api.IAHDxAppInfo;
import com.briretec.dinamicX.api.IAHDxEvaluator;
import com.briretec.dinamicX.api.IAHDxLoadingDialog;
import com.briretec.dinamicX.api.ICustomEventCallback;
import com.briretec.dinamicX.api.ICustomEventCallbackV2;
import com.briretec.dinamicX.api.IDXDownloadListener;
import com.briretec.dinamicX.api.IUserTrack;
import com.briretec.dinamicX.api.login.IAHDxLogin;
import com.briretec.dinamicX.api.mtop.IMtop;
import com.briretec.dinamicX.cache.AHDXMemoryCache;
import com.briretec.dinamicX.dataparser.DXDataParserAhEvaluator;
import com.briretec.dinamicX.dataparser.DXDataParserAhExCompareAppVersion;
import com.briretec.dinamicX.dataparser.DXDataParserAhExDiv;
import com.briretec.dinamicX.dataparser.DXDataParserAhReadCache;
import com.briretec.dinamicX.dataparser.DXDataParserAh_arrayAppend;
import com.briretec.dinamicX.dataparser.DXDataParserAh_currentDate;
import com.briretec.dinamicX.dataparser.DXDataParserAh_dataConvert;
import com.briretec.dinamicX.dataparser.DXDataParserAh_dictInsert;
import com.briretec.dinamicX.dataparser.DXDataParserAh_dictInsertNew;
import com.briretec.dinamicX.dataparser.DXDataParserAh_formatDate;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getAppInfo;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getDeviceInfo;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getElapsedTime;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getKVStorageValue;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getNavBarHeight;
import com.briretec.dinamicX.dataparser.DXDataParserAh_getTextSize;
import com.briretec.dinamicX.dataparser.DXDataParserAh_jsonToString;
import com.briretec.dinamicX.dataparser.DXDataParserAh_quickUT;
import com.briretec.dinamicX.dataparser.DXDataParserAh_strReplace;
import com.briretec.dinamicX.dataparser.DXDataParserAh_subArray;
import com.briretec.dinamicX.dataparser.DXDataParserAh_urlDecode;
import com.briretec.dinamicX.dataparser.DXDataParserAh_urlEncode;
import com.briretec.dinamicX.dxeventchain.DxEventChainUtils;
import com.briretec.dinamicX.event.AHDXCustomEventManager;
import com.briretec.dinamicX.event.DXAhCustomEventEventHandler;
import com.briretec.dinamicX.event.DXAhSaveCacheEventEventHandler;
import com.briretec.dinamicX.event.DXAhToastEventHandler;
import com.briretec.dinamicX.event.DXAkOpenUrlEventHandler;
import com.briretec.dinamicX.event.DXViewDidAppearEventHandler;
import com.briretec.dinamicX.event.DXViewDidDisappearEventHandler;
import com.briretec.dinamicX.eventChain.AHAtomEventCenter;
import com.briretec.dinamicX.eventChain.DXAhEventChainEventHandler;
import com.briretec.dinamicX.eventChain.api.IAHAtomEventBuilder;
import com.briretec.dinamicX.notification.AHDXNotificationCenter;
import com.briretec.dinamicX.notification.AHDXNotificationCenterV2;
import com.briretec.dinamicX.notification.IAHDXNotificationListener;
import com.briretec.dinamicX.notification.IAHDXNotificationListenerV2;
import com.briretec.dinamicX.template.DXTemplateResponse;
import com.briretec.dinamicX.template.IDXTemplateFetcher;
import com.briretec.dinamicX.template.IDXTemplateFetcherCallback;
import com.briretec.dinamicX.utils.AHDxLoadingDialogUtil;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.AHDxLoginUtil;
import com.briretec.dinamicX.utils.AHDxSPUtil;
import com.briretec.dinamicX.utils.AHDxToastUtil;
import com.briretec.dinamicX.utils.DXMtopUtil;
import com.briretec.dinamicX.utils.DXRouterUtil;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.LocalTFUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.briretec.dinamicX.utils.UtilsContext;
import com.briretec.dinamicX.widget.DXAHCountDownViewWidgetNode;
import com.briretec.dinamicX.widget.DXAHFlowLayoutWidgetNode;
import com.briretec.dinamicX.widget.DXAHFrameLayoutWidgetNode;
import com.briretec.dinamicX.widget.DXAHHorizonMoreScrollLayoutWidgetNode;
import com.briretec.dinamicX.widget.DXAHImageViewWidgetNode;
import com.briretec.dinamicX.widget.DXAHRichTextViewWidgetNode;
import com.briretec.dinamicX.widget.DXAHTextViewWidgetNode;
import com.briretec.dinamicX.widget.DXHeadIconTextView2WidgetNode;
import com.taobao.selvodor.GlobalConfig;
import com.taobao.android.abilitykit.AKIBuilderAbility;
import com.taobao.android.dinamicx.AliDXImageViewImpl;
import com.taobao.android.dinamicx.AliDinamicX;
import com.taobao.android.dinamicx.DXAppMonitorImpl;
import com.taobao.android.dinamicx.DXEngineConfig;
import com.taobao.android.dinamicx.DXGlobalCenter;
import com.taobao.android.dinamicx.DXGlobalInitConfig;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.DinamicXEngine;
import com.taobao.android.dinamicx.IDXEventHandler;
import com.taobao.android.dinamicx.expression.event.DXEvent;
import com.taobao.android.dinamicx.expression.parser.IDXDataParser;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.notification.DXNotificationResult;
import com.taobao.android.dinamicx.notification.IDXNotificationListener;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton reached only through getInstance; all mutable state is held in instance
 * fields and in the static helpers that init configures.
 */
public class AlihDinamicXManager {

    private static final String TAG = "AlihDinamicXManager";

    /**
     * Key under which the common engine is stored in engineMap, so destroying an engine by this
     * key also clears commonDxEngine.
     */
    private static final String COMMON_ENGINE_TAG = "ali_hospital_common_engine";

    /**
     * Business type passed to every engine that createDxEngine builds, so all engines share the
     * same config apart from their map key.
     */
    private static String ALI_HOSPITAL_BIZ_TYPE = "ali_hospital";

    /**
     * Engines keyed by the suffix given to getDxEngine or by COMMON_ENGINE_TAG; createDxEngine
     * replaces any engine already stored under the same key.
     */
    private ConcurrentHashMap<String, DinamicXEngine> engineMap = new ConcurrentHashMap<>();
    private IAHDxAppInfo appInfoImpl;
    private Application application;
    private DinamicXEngine commonDxEngine;
    private IDXTemplateFetcher dxTemplateFetcher;
    private DXRichEmojiHandler dxEmojiHandler;
    private String appName;
    IUserTrack userTrackImpl;

    /**
     * Upper bound on retries for one template name and version pair; the counts are never cleared,
     * so the budget lasts for the life of the process.
     */
    private static final int MAX_DOWNLOAD_RETRY_TIMES = 3;
    /**
     * Maps "name_version" to how many retries have been issued, for example "card_12" to 2 after
     * two failed downloads of version 12.
     */
    private Map<String, Integer> downloadTemplateRetryCache = new HashMap<>();
    /**
     * Set on the first init call, after which every later init call returns without doing
     * anything.
     */
    private boolean hasInit = false;

    /**
     * Also serves as the lock for registering, unregistering and notifying download listeners, so
     * notification never sees a half-updated list.
     */
    private final List<IDXDownloadListener> dxDownloadListenerList = new ArrayList<>();
    /**
     * Maps an event key to its callbacks in registration order; guarded by synchronizing on the
     * map itself.
     */
    private final Map<String, List<ICustomEventCallback>> customEvents = new HashMap<>();
    /**
     * Holds at most one evaluator per key; a later registration for the same key replaces the
     * earlier one.
     */
    private final Map<String, IAHDxEvaluator> customEvaluators = new HashMap<>();

    /**
     * Private so the holder class below creates the only instance.
     */
    private AlihDinamicXManager() {

    }

    /**
     * The holder class is initialized by the JVM on the first call, so every caller, including
     * concurrent first callers, gets the same instance.
     */
    public static AlihDinamicXManager getInstance() {
        return InnerSingletonInstance.instance;
    }

    public static class InnerSingletonInstance {
        static final AlihDinamicXManager instance = new AlihDinamicXManager();

        private InnerSingletonInstance() {
        }
    }

    /**
     * Synchronized together with the hasInit flag so only the first call proceeds; a later call
     * with a different config changes nothing.
     */
    public synchronized void init(Application application, AlihDinamicXInitConfig config) {
        if(hasInit){
            return;
        }

        hasInit = true;

        // The application is stored before the config is checked, so getApplication returns it
        // even when init was given a null config.
        this.application = application;
        if (config == null) {
            return;
        }

        // A missing appName is rejected with a RuntimeException before the application is checked,
        // so that is the error reported when both are missing.
        this.appName = config.appName;
        if (this.appName == null) {
            throw new RuntimeException("appName is empty!!");
        }

        if (application == null) {
            throw new RuntimeException("application is empty!!");
        }
        // Each optional implementation is installed only when present, leaving whatever the helper
        // already had when the config field is null.
        if (config.routerImpl != null) {
            DXRouterUtil.setRouterImpl(config.routerImpl);
        }

        if(config.ahDxLogImpl != null){
            AHDxLog.setLogImpl(config.ahDxLogImpl);
        }

        if(config.userTrackImpl != null){
            DXUserTrackUtil.setUserTrackImpl(config.userTrackImpl);
        }

        // The toast helper receives config.ahDxToast even when it is null.
        AHDxToastUtil.init(application, config.ahDxToast);

        ScreenUtils.init(application);

        UtilsContext.initialize(application);

        // The internal manager is initialized with the same config before the library itself is
        // started below.
        AhDxManagerInternal.getInstance().init(application, config);

        // The merged registries, the debug flag, and the image loader and monitor (library
        // defaults when the config leaves them null) all go into one global config.
        DXGlobalInitConfig.Builder builder = new DXGlobalInitConfig.Builder();
        builder.withDxWidgetMap(getGlobalWidgetMap(config));
        builder.withDxEventHandlerMap(getDxEventHandlerMap(config));
        builder.withDxDataParserMap(getDxDataParserMap(config));
        builder.withDebug(config.isDebug);
        builder.withWebImageInterface(
                config.dxWebImageInterface == null ? new AliDXImageViewImpl()
                        : config.dxWebImageInterface);
        builder.withAppMonitor(config.appMonitor == null ? new DXAppMonitorImpl() : config.appMonitor);

        // Global initialization runs before the common engine is created, so that engine is built
        // after the registries above have been handed to the library.
        AliDinamicX.initV3(application, builder,false);

        // Created through createDxEngine, so it is also cached in engineMap under
        // COMMON_ENGINE_TAG and has the common event chain; the listener registration below needs
        // it to be non-null.
        commonDxEngine = createDxEngine(COMMON_ENGINE_TAG);

        // 注册统一模板下载失败重试逻辑
        registerNotificationListener();

        if (config.dxFontProvider != null) {
            LocalTFUtil.setFontProvider(config.dxFontProvider);
        }

        // Storage helper set up last; nothing else in this method depends on it.
        AHDxSPUtil.init(application);
    }

    /**
     * 获取全局的Builder，key 为组件名的hash值
     */
    private DXLongSparseArray<IDXBuilderWidgetNode> getGlobalWidgetMap(AlihDinamicXInitConfig config) {
        // Capacity 5 is only the starting size; built-ins are inserted first so a caller entry
        // with the same hash replaces the built-in builder in the putAll below.
        DXLongSparseArray<IDXBuilderWidgetNode> dxWidgetMap = new DXLongSparseArray<>(5);
        dxWidgetMap.put(4575948098108868563L, new DXAHTextViewWidgetNode.Builder());
        dxWidgetMap.put(-8678454536891999904L, new DXHeadIconTextView2WidgetNode.Builder());
        dxWidgetMap.put(4435702265643372287L, new DXAHFrameLayoutWidgetNode.Builder());
        dxWidgetMap.put(-1451623703060079523L, new DXAHRichTextViewWidgetNode.Builder());
        dxWidgetMap.put(-4418650070607193589L, new DXAHHorizonMoreScrollLayoutWidgetNode.Builder());
        dxWidgetMap.put(6705833253566468052L, new DXAHCountDownViewWidgetNode.Builder());
        dxWidgetMap.put(-6838926882568112110L, new DXAHImageViewWidgetNode.Builder());
        dxWidgetMap.put(-9115284699041937749L, new DXAHFlowLayoutWidgetNode.Builder());
        if (config.dxGlobalWidgetMap != null) {
            dxWidgetMap.putAll(config.dxGlobalWidgetMap);
        }

        return dxWidgetMap;
    }

    // key 为事件名的hash值
    private DXLongSparseArray<IDXEventHandler> getDxEventHandlerMap(AlihDinamicXInitConfig config) {
        // As with widgets, caller handlers are merged after the built-ins, so a caller entry wins
        // on a hash collision.
        DXLongSparseArray<IDXEventHandler> dxEventHandlerMap = new DXLongSparseArray<>(5);
        dxEventHandlerMap.put(6543892535091917106L, new DXViewDidAppearEventHandler());
        dxEventHandlerMap.put(-544878509888323979L, new DXViewDidDisappearEventHandler());
        dxEventHandlerMap.put(-1883207941322014310L, new DXAkOpenUrlEventHandler());
        dxEventHandlerMap.put(-1132136736341296557L, new DXAhCustomEventEventHandler());
        dxEventHandlerMap.put(3067163373520459450L, new DXAhEventChainEventHandler());
        dxEventHandlerMap.put(-6099230236154897602L, new DXAhSaveCacheEventEventHandler());
        dxEventHandlerMap.put(4655236275558302043L, new DXAhToastEventHandler());
        if (config.dxGlobalEventHandlerMap != null) {
            dxEventHandlerMap.putAll(config.dxGlobalEventHandlerMap);
        }
        return dxEventHandlerMap;
    }

    // key 为表达式名的hash值
    private DXLongSparseArray<IDXDataParser> getDxDataParserMap(AlihDinamicXInitConfig config) {
        // Built-in parsers first, then putAll from the config, so a caller parser registered under
        // the same hash overrides the built-in one.
        DXLongSparseArray<IDXDataParser> dxDataParserMap = new DXLongSparseArray<>(5);
        dxDataParserMap.put(-3775690534852376748L, new DXDataParserAh_getDeviceInfo());
        dxDataParserMap.put(-2914573087998773834L, new DXDataParserAh_getTextSize());
        dxDataParserMap.put(-558743696987901060L, new DXDataParserAh_subArray());
        dxDataParserMap.put(-2406648096524353749L, new DXDataParserAh_jsonToString());
        dxDataParserMap.put(-2759241678927478571L, new DXDataParserAh_urlEncode());
        dxDataParserMap.put(-2759315243946313781L, new DXDataParserAh_urlDecode());
        dxDataParserMap.put(-8599078844042346678L, new DXDataParserAh_strReplace());
        dxDataParserMap.put(4736146847136102791L, new DXDataParserAhEvaluator());
        dxDataParserMap.put(5903298506949916964L, new DXDataParserAhReadCache());
        dxDataParserMap.put(-7916057543378638153L, new DXDataParserAh_currentDate());
        dxDataParserMap.put(1201929989066479932L, new DXDataParserAh_formatDate());
        dxDataParserMap.put(8401319763018455886L, new DXDataParserAh_dictInsert());
        dxDataParserMap.put(705814568282706349L, new DXDataParserAh_arrayAppend());
        dxDataParserMap.put(3716359291440606754L, new DXDataParserAh_getAppInfo());
        dxDataParserMap.put(4655227853638158000L, new DXDataParserAhExDiv());
        dxDataParserMap.put(6926822447312623087L, new DXDataParserAh_getKVStorageValue());
        dxDataParserMap.put(2353795884949230185L, new DXDataParserAhExCompareAppVersion());
        dxDataParserMap.put(1619348469064036600L, new DXDataParserAh_quickUT());
        dxDataParserMap.put(1734861900334635533L, new DXDataParserAh_getNavBarHeight());
        dxDataParserMap.put(6871933186758375291L, new DXDataParserAh_dictInsertNew());
        dxDataParserMap.put(8528290481657905350L, new DXDataParserAh_getElapsedTime());
        dxDataParserMap.put(7244533628196918961L, new DXDataParserAh_dataConvert());

        if (config.dxGlobalDataParserMap != null) {
            dxDataParserMap.putAll(config.dxGlobalDataParserMap);
        }
        return dxDataParserMap;
    }

    /**
     * 模板下载重试逻辑
     */
    private void registerNotificationListener() {

        // Only the common engine gets this listener; engines made through getDxEngine do not retry
        // failures or notify download listeners.
        if (commonDxEngine == null) {
            return;
        }

        // Order per notification is retry, then success listeners, then failure listeners; an
        // exception in any step is printed and skips the steps after it for that notification.
        commonDxEngine.registerNotificationListener(new IDXNotificationListener() {

            @Override
            public void onNotificationListener(DXNotificationResult dxNotificationResult) {
                if (dxNotificationResult == null) {
                    return;
                }

                try {
                    downloadFailerRetry(dxNotificationResult);
                    notifyDXDownloadSuccess(dxNotificationResult.finishedTemplateItems);
                    notifyDXDownloadFailer(dxNotificationResult.failedTemplateItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Re-requests failed items through the common engine with a retry budget per name and version;
     * for one item failing repeatedly the count goes 1, 2, 3 with a download each time, and the
     * fourth failure finds 3 and is skipped.
     */
    private void downloadFailerRetry(DXNotificationResult dxNotificationResult) {
        if (dxNotificationResult == null || dxNotificationResult.failedTemplateItems == null
                || dxNotificationResult.failedTemplateItems.size() <= 0) {
            AHDxLog.d(TAG, "failedTemplateItems is empty, do nothing");
            return;
        }

        AHDxLog.w(TAG, "failedTemplateItems size: " + dxNotificationResult.failedTemplateItems.size());

        List<DXTemplateItem> failedTemplateItems = new ArrayList<>();
        for (DXTemplateItem failedTemplateItem : dxNotificationResult.failedTemplateItems) {
            if (failedTemplateItem == null) {
                continue;
            }
            AHDxLog.w(TAG, "failedTemplateItem: " + failedTemplateItem.toString());
            // Including the version in the key gives each new version of a template a fresh retry
            // budget.
            String templateName = failedTemplateItem.name + "_" + failedTemplateItem.version;

            if (downloadTemplateRetryCache.containsKey(templateName)) {
                int retryTimes = downloadTemplateRetryCache.get(templateName);
                if (retryTimes >= MAX_DOWNLOAD_RETRY_TIMES) {
                    AHDxLog.w(TAG, "exceed the maximum retrytimes(" + MAX_DOWNLOAD_RETRY_TIMES
                            + ") . failedTemplateItem: " + failedTemplateItem.toString());
                    continue;
                }
                retryTimes += 1;
                AHDxLog.w(TAG, "retry times " + retryTimes + ". failedTemplateItem: " + failedTemplateItem.toString());
                downloadTemplateRetryCache.put(templateName, retryTimes);
                failedTemplateItems.add(failedTemplateItem);
            } else {
                AHDxLog.w(TAG, "retry times 1. failedTemplateItem: " + failedTemplateItem.toString());
                downloadTemplateRetryCache.put(templateName, 1);
                failedTemplateItems.add(failedTemplateItem);
            }
        }
        // All items still within budget are re-requested in one batch; nothing is sent when every
        // item is over budget or null.
        if (failedTemplateItems.size() > 0) {
            downLoadTemplates(failedTemplateItems);
        }
    }

    /**
     * Null until setAppInfoImpl is called; init does not set it.
     */
    @Nullable
    public IAHDxAppInfo getAppInfo() {
        return appInfoImpl;
    }

    public DXRichEmojiHandler getDxEmojiHandler() {
        return dxEmojiHandler;
    }

    public void setAppInfoImpl(IAHDxAppInfo appInfoImpl) {
        this.appInfoImpl = appInfoImpl;
    }

    public void setAhDxLoadingDialog(IAHDxLoadingDialog ahDxLoadingDialog) {
        AHDxLoadingDialogUtil.setLoadingDialogImp(ahDxLoadingDialog);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 获取dinamicx核心引擎 所有普通模板下载，取都用使用这个引擎
     */
    public DinamicXEngine getCommonDxEngine() {
        // Lazily recreates the common engine after it was destroyed; the recreated engine is
        // cached and has the event chain, but the download notification listener is registered
        // only in init.
        if(commonDxEngine == null){
            commonDxEngine = createDxEngine(COMMON_ENGINE_TAG);
        }
        return commonDxEngine;
    }

    /**
     * 获取dinamicx核心引擎 特殊的模板可以根据需求，分组管理， 避免后期使用混乱
     */
    public DinamicXEngine getDxEngine(String keySuffix) {

        // On a miss the new engine is created and cached under keySuffix by createDxEngine, so
        // later calls with the same suffix reuse it.
        DinamicXEngine dinamicXEngine = getEngineMap().get(keySuffix);
        if (dinamicXEngine == null) {
            dinamicXEngine = createDxEngine(keySuffix);
        }
        return dinamicXEngine;
    }

    private Map<String, DinamicXEngine> getEngineMap() {
        return engineMap;
    }

    /**
     * 创建引擎并按key缓存，同时注册通用事件链
     *
     * @param key 引擎的key
     */
    private DinamicXEngine createDxEngine(String key) {

        // Every engine is built from an identical config; only the map key tells engines apart.
        DXEngineConfig config = new DXEngineConfig.Builder(ALI_HOSPITAL_BIZ_TYPE)
                .withDowngradeType(2)
                .build();

        DinamicXEngine dinamicXEngine = new DinamicXEngine(config);
        // Caching here means both the common engine and keyed engines can be found and destroyed
        // through engineMap.
        engineMap.put(key, dinamicXEngine);

        // Every engine made here gets the common event chain, so templates behave the same
        // whichever engine renders them.
        registerCommonDxEventChain(dinamicXEngine);
        return dinamicXEngine;
    }

    public void setDxTemplateFetcher(IDXTemplateFetcher dxTemplateFetcher) {
        this.dxTemplateFetcher = dxTemplateFetcher;
    }

    /**
     * Same as the two-argument form with no callback.
     */
    public void requestTemplate(List<String> templates) {
        requestTemplate(templates, null);
    }

    public void requestTemplate(List<String> templates, IDXTemplateFetcherCallback callback) {

        // In these early returns, and for an empty response below, the callback receives neither
        // onSuccess nor onError.
        if (templates == null || templates.size() == 0) {
            return;
        }

        if (dxTemplateFetcher == null) {
            return;
        }

        dxTemplateFetcher.request(templates, new IDXTemplateFetcherCallback() {
            @Override
            public void onSuccess(DXTemplateResponse response) {

                // An empty response returns before the caller's onSuccess, so callers only hear
                // about non-empty results.
                if (response == null || response.result == null || response.result.size() == 0) {
                    return;
                }
                List<DXTemplateItem> items = new ArrayList<>();
                for (DXTemplateResponse.Result result : response.result) {

                    if (result.templateList == null || result.templateList.size() <= 0) {
                        continue;
                    }

                    // Each response template is converted into an engine item; items whose
                    // checkValid returns false are dropped rather than downloaded.
                    for (DXTemplateResponse.Result.TemplateItem item : result.templateList) {

                        DXTemplateItem dxTemplateItem = new DXTemplateItem();

                        dxTemplateItem.templateUrl = item.url;
                        // A version that does not parse as a number, such as "v2" or null, becomes
                        // -1.
                        dxTemplateItem.version = safeParseLong(item.version, -1);
                        dxTemplateItem.name = item.name;

                        if (dxTemplateItem.checkValid()) {
                            items.add(dxTemplateItem);
                        }
                    }
                }

                // Downloads are started through the common engine before the caller's onSuccess
                // runs.
                downLoadTemplates(items);

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Any parse failure, including null input, returns defaultValue widened to long.
     */
    private long safeParseLong(String s, int defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    /**
     * 下载模板
     *
     * @param items 待下载的模板
     */
    public void downLoadTemplates(List<DXTemplateItem> items) {
        // Reads the commonDxEngine field rather than getCommonDxEngine, so after the common engine
        // is destroyed this only logs and downloads nothing.
        downLoadTemplates(getInstance().commonDxEngine, items);
    }

    public DXTemplateItem fetchTemplate(DXTemplateItem tplItem) {

        // Uses the lazy getter, so it recreates the common engine if it has been destroyed.
        return fetchTemplate(getCommonDxEngine(), tplItem);
    }

    private void downLoadTemplates(DinamicXEngine dinamicXEngine, List<DXTemplateItem> items) {

        if (dinamicXEngine == null) {
            AHDxLog.w(TAG, "dinamicXEngine is null, not downLoadTemplates");
            return;
        }
        dinamicXEngine.downLoadTemplates(items);
    }

    /**
     * Returns whatever the engine has cached and, when that is null or a different version, queues
     * a download of the requested item; asking for version 5 with version 4 cached returns version
     * 4 and starts downloading version 5.
     */
    public DXTemplateItem fetchTemplate(DinamicXEngine dinamicXEngine, DXTemplateItem tplItem) {

        // Null engine or null request returns null without starting a download.
        if (dinamicXEngine == null || tplItem == null) {
            return null;
        }
        DXTemplateItem item = dinamicXEngine.fetchTemplate(tplItem);
        if (item == null || item.version != tplItem.version) {
            List<DXTemplateItem> tempList = new ArrayList<>();
            tempList.add(tplItem);

            downLoadTemplates(dinamicXEngine, tempList);
        }

        return item;
    }

    /**
     * 物理销毁核心引擎
     *
     * @param engine 要销毁的引擎
     */
    public void destroyDxEngine(DinamicXEngine engine) {

        // Matches by equals over every entry, so an engine cached under several keys is removed
        // from each, with onDestroy called once per matching entry.
        if (engine == null) {
            return;
        }

        if (engineMap == null || engineMap.size() == 0) {
            return;
        }

        // Removing through the entry-set iterator is supported by ConcurrentHashMap and avoids a
        // separate lookup.
        Iterator<Map.Entry<String, DinamicXEngine>> iterator = engineMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DinamicXEngine> entry = iterator.next();
            if (engine.equals(entry.getValue())) {
                // Clearing the field makes getCommonDxEngine build a new engine on its next call,
                // while downLoadTemplates skips downloads until then.
                if (entry.getValue() == commonDxEngine) {
                    commonDxEngine = null;
                }
                engine.onDestroy();
                iterator.remove();
            }
        }
    }

    /**
     * 物理销毁核心引擎
     */
    public void destroyDxEngine(String engineKey) {

        // Null or empty keys are ignored; destroying COMMON_ENGINE_TAG clears commonDxEngine as
        // well.
        if (TextUtils.isEmpty(engineKey)) {
            return;
        }

        if (engineMap == null || engineMap.size() == 0) {
            return;
        }

        Iterator<Map.Entry<String, DinamicXEngine>> iterator = engineMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DinamicXEngine> entry = iterator.next();
            if (engineKey.equals(entry.getKey())) {
                if (entry.getValue() == commonDxEngine) {
                    commonDxEngine = null;
                }
                entry.getValue().onDestroy();
                iterator.remove();
            }
        }
    }

    /**
     * Writes straight into the library's global widget map, outside the registry that init built.
     */
    public void registerGlobalWidgetNode(long namehash, IDXBuilderWidgetNode builderWidgetNode) {
        DXGlobalCenter.getGlobalWidgetNodeMap().put(namehash, builderWidgetNode);
    }

    /**
     * 保证通用的DX事件链能力全局生效，外部可能会新建engine来隔离其他业务线
     */
    public void registerCommonDxEventChain(DinamicXEngine dinamicXEngine) {
        // Called by createDxEngine for every engine, and can be called again for engines built
        // elsewhere.
        DxEventChainUtils.registerDxEventChain(dinamicXEngine);
    }

    /**
     * 注册其他dxEventChain
     */
    public void registerDxEventChain(DinamicXEngine dinamicXEngine, String namespace, AKIBuilderAbility builderAbility) {
        DxEventChainUtils.registerDxEventChain(dinamicXEngine, namespace, builderAbility);
    }

    /**
     * 为所有引擎注册其他dxEventChain
     */
    public void registerDxEventChainForAllEngine(String namespace, AKIBuilderAbility builderAbility) {
        // Covers only the engines currently in engineMap; engines created afterwards get just the
        // common chain from createDxEngine.
        DxEventChainUtils.registerDxEventChainForAllEngine(engineMap, namespace, builderAbility);
    }

    /**
     * 注册全局atom事件
     */
    public void registerAtomEvent(String eventId, IAHAtomEventBuilder builder) {
        AHAtomEventCenter.registerAtomEvent(eventId, builder);
    }

    /**
     * 注册全局的表情转码器
     */
    public void registerEmojiTransformHandler(DXRichEmojiHandler dxEmojiHandler) {
        this.dxEmojiHandler = dxEmojiHandler;
    }

    /**
     * 注册下载监听
     */
    public void registerDXDownloadListener(IDXDownloadListener dxDownloadListener) {
        // Null is ignored; the same listener added twice is notified twice, and unRegister removes
        // one occurrence per call.
        if (dxDownloadListener == null) {
            return;
        }
        synchronized (dxDownloadListenerList) {
            dxDownloadListenerList.add(dxDownloadListener);
        }
    }

    /**
     * 解注册下载监听
     */
    public void unRegisterDXDownloadListener(IDXDownloadListener dxDownloadListener) {
        if (dxDownloadListener == null) {
            return;
        }
        synchronized (dxDownloadListenerList) {
            dxDownloadListenerList.remove(dxDownloadListener);
        }
    }

    /**
     * 通知模板下载成功
     */
    private void notifyDXDownloadSuccess(List<DXTemplateItem> finishedList) {
        // Empty or null lists notify nobody; each listener runs inside its own try so one throwing
        // listener does not stop the others, all while the list lock is held.
        if (finishedList == null || finishedList.size() <= 0) {
            return;
        }
        synchronized (dxDownloadListenerList) {
            for (IDXDownloadListener item : dxDownloadListenerList) {
                try {
                    item.onSuccess(finishedList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知模板下载失败
     */
    private void notifyDXDownloadFailer(List<DXTemplateItem> failList) {
        // Mirrors the success path for failed items, which are reported after the retry for them
        // has already been issued.
        if (failList == null || failList.size() <= 0) {
            return;
        }
        synchronized (dxDownloadListenerList) {
            for (IDXDownloadListener item : dxDownloadListenerList) {
                try {
                    item.onFailer(failList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置Mtop能力实现
     */
    public void setMtopImpl(IMtop mtopImpl) {
        DXMtopUtil.setMtopImpl(mtopImpl);
    }

    /**
     * 打开DX远程调试页面，仅在Debug包中生效
     * @return 是否成功打开
     */
    public boolean openDxDebugPage(Context context, String url) {
        // Works only when GlobalConfig reports a debug build and the URL starts with one of the
        // two accepted prefixes.
        if (!GlobalConfig.isDebug()) {
            return false;
        }

        if (url == null) {
            return false;
        }

        if (!url.startsWith("http://m.taobao.com/homepage/preview.htm?dx_debugger") && !url.startsWith("https://m.taobao.com/homepage/preview.htm?dx_debugger")) {
            return false;
        }

        // The devtools classes are looked up by name, so when they are not on the classpath the
        // lookup throws, the error is logged and false is returned.
        try {
            Class<?> debugClass = Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer");
            Method init = debugClass.getMethod("init", Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer$ModulesFactory"), Class.forName("com.taobao.android.dinamicx.devtools.DevtoolsInitializer$WebSocketFactory"));
            // Static init is invoked with null for both factory arguments before launching the
            // page for the given URL.
            init.invoke(null, null, null);

            Method launch = debugClass.getMethod("launch", Context.class, String.class);
            launch.invoke(null, context, url);
        } catch (Throwable t) {
            AHDxLog.e(TAG, "openDxDebugPage error: " + t.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 注册登录能力
     */
    public void setAHDxLogin(IAHDxLogin ahDxLogin) {
        AHDxLoginUtil.setLoginImpl(ahDxLogin);
    }

    /**
     * 获取应用名
     */
    public String getAppName(){
        return appName;
    }

    /**
     * 在任意模块注册 自定义事件监听
     * @param key  事件类型
     * @param eventCallback  回调监听
     */
    @Deprecated
    public void registerCustomEvent(String key, ICustomEventCallback eventCallback) {

        // Callbacks are appended, never deduplicated, so registering the same callback twice makes
        // it run twice per event.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (eventCallback == null) {
            return;
        }

        // Read, append and put happen under one lock so concurrent registrations for the same key
        // do not lose callbacks.
        synchronized (customEvents) {
            List<ICustomEventCallback> list = customEvents.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(eventCallback);
            customEvents.put(key,list);
        }

    }

    /**
     * 推荐使用V2版本
     * 在任意模块注册 自定义事件监听
     * @param registerOwner  事件注册者，业务上传入事件的所有者，通常为Activity或者Android控件等
     * @param key  事件类型
     * @param eventCallback  回调监听
     */
    public void registerCustomEventV2(Object registerOwner , String key, ICustomEventCallbackV2 eventCallback) {
        AHDXCustomEventManager.registerCustomEvent(registerOwner,key,eventCallback);
    }

    /**
     * 推荐使用V2版本
     * 在任意模块注销 自定义事件注册
     * @param registerOwner 事件注册者
     */
    public void unregisterCustomEventV2(Object registerOwner) {
        AHDXCustomEventManager.unregisterCustomEvent(registerOwner);
    }

    /**
     * 在任意模块注销 自定义事件注册
     * @param key 事件类型
     */
    @Deprecated
    public void unregisterCustomEvent(String key) {
        // Removes every callback registered for the key at once.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (customEvents) {
            customEvents.remove(key);
        }
    }

    /**
     * 推荐使用V2版本
     * 在dx模板中自定义事件中调用，业务需要注册 @see registerCustomEvent监听
     * 和订阅代码绑定的事件传入的参数一致
     * @param key 事件类型
     * @param args 事件参数
     */
    @Deprecated
    public void handleCustomEvent(String key, Object[] args, View nativeView) {
        // Callbacks run in registration order while the map lock is held, and an exception from
        // one propagates and stops the rest.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (customEvents) {
            for (Map.Entry<String, List<ICustomEventCallback>> customEvent : customEvents.entrySet()) {
                if (!TextUtils.equals(customEvent.getKey(), key)) {
                    continue;
                }
                List<ICustomEventCallback> listeners = customEvent.getValue();
                if (listeners != null) {
                    for (ICustomEventCallback listener : listeners) {
                        listener.handleEvent(key, args, nativeView);
                    }
                }
                // Keys are unique in the map, so the scan stops after the single matching entry.
                return;
            }
        }
    }

    /**
     * 推荐使用V2版本
     * 处理自定义事件
     * @param key 事件名称，事件注册时中对应的Key
     * @param event 当前事件对象
     * @param eventParams 当前事件的参数
     * @param runtimeContext 当前事件所在的上下文（引擎、MainView等）
     */
    public void handleCustomEventV2(String key, @NonNull DXEvent event, @Nullable Object[] eventParams, @NonNull DXRuntimeContext runtimeContext) {
        AHDXCustomEventManager.handleCustomEvent(key,event,eventParams, runtimeContext);
    }

    /**
     * 注册自定义的表达式
     * @param key  key
     * @param evaluator  执行者，监听
     */
    public void registerEvaluator(String key, IAHDxEvaluator evaluator) {

        // Empty keys and null evaluators are ignored silently.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (evaluator == null) {
            return;
        }

        synchronized (customEvaluators) {
            customEvaluators.put(key, evaluator);
        }
    }

    /**
     * 注销自定义表达式
     * @param key key
     */
    public void unregisterEvaluator(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        synchronized (customEvaluators) {
            customEvaluators.remove(key);
        }
    }

    /**
     * 在dx模板中自定义表达式中调用，业务需要注册 @see registerEvaluator
     * 和订阅代码绑定的事件传入的参数一致
     * @param key  key
     * @param eventParams 事件参数
     * @return 返回当前表达式的值
     */
    public Object handleEvaluator(String key, Object[] eventParams) {
        // Returns the matching evaluator's value, or null when the key is empty, nothing is
        // registered under it, or the evaluator itself returns null.
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // The evaluator is called while the map lock is held, so it should not register or
        // unregister evaluators on another thread and wait for them.
        synchronized (customEvaluators) {
            for (Map.Entry<String, IAHDxEvaluator> evaluatorEntry : customEvaluators.entrySet()) {
                if (TextUtils.equals(evaluatorEntry.getKey(), key)) {
                    IAHDxEvaluator listener = evaluatorEntry.getValue();
                    if (listener != null) {
                        return listener.getValue(eventParams);
                    }
                }
            }
            return null;
        }
    }

    /**
     * 添加通知监听，建议使用V2版本
     */
    @Deprecated
    public void addNotifacationListener(String notificationKey, IAHDXNotificationListener eventCallback) {
        // Delegates to the static notification center; the manager keeps no state for these
        // listeners.
        AHDXNotificationCenter.addListener(notificationKey, eventCallback);
    }

    /**
     * 移除通知监听，建议使用V2版本
     */
    @Deprecated
    public void removeNotificationListener(String notificationKey, IAHDXNotificationListener eventCallback) {
        AHDXNotificationCenter.removeListener(notificationKey, eventCallback);
    }

    /**
     * 添加通知监听
     */
    public void addNotificationListenerV2(String notificationKey, IAHDXNotificationListenerV2 eventCallback) {
        // V2 listeners live in a separate center from the deprecated ones, so each must be removed
        // through its own remove method.
        AHDXNotificationCenterV2.addListener(notificationKey, eventCallback);
    }

    /**
     * 移除通知监听
     */
    public void removeNotificationListenerV2(String notificationKey, IAHDXNotificationListenerV2 eventCallback) {
        AHDXNotificationCenterV2.removeListener(notificationKey, eventCallback);
    }

    /**
     * 更新缓存数据
     * @param cacheGroup 缓存的分组的名称
     * @param key 缓存的Key
     * @param value  key对应的Value值
     */
    public void updateCache(String cacheGroup, String key, Object value) {
        // Writes into the shared in-memory cache under the given group; the manager keeps no copy
        // of the value.
        AHDXMemoryCache.update(cacheGroup, key, value);
    }

    public void addCacheGroup(String cacheGroup) {
    }

    /**
     * Drops the whole group from the in-memory cache at once.
     */
    public void removeCacheGroup(String cacheGroup) {
        AHDXMemoryCache.remove(cacheGroup);
    }

}
