/*
 * Turns page views, clicks, exposures and custom events into analytics hits through one shared
 * instance. Each property map is built from the common parameters, optionally the cached per-page
 * parameters, the caller's properties and fields parsed from an SPM string. pageAppear and its
 * don't-skip variant cache a page's properties under its page name, so later click and exposure
 * calls with addPageParams set can merge them; pageDisAppear drops that entry again. Every event
 * passes through resetIlleagleProperty before sending, and clicks and page appears push their SPM
 * to the next page as spm-url.
 */
package com.briretec.client.usertrack;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.utils.StringUtils;
import com.briretec.client.usertrack.provider.IUserBehaviorProvider;
import com.briretec.client.usertrack.provider.IUserTrackProvider;
import com.taobao.diandian.util.AHLog;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.ut.mini.internal.UTTeamWork;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 埋点提供者
 */
public class AHUserTrackProvider implements IUserTrackProvider {
    private static AHUserTrackProvider ahUserTrackProvider = new AHUserTrackProvider();

    private boolean debugLog = false;
    /**
     * ev_ct codes whose events get comma- or equals-containing values URL-encoded. Filled only by
     * setNeedEncodeEvct and only ever added to.
     */
    private Set encodeEvct = new HashSet();

    private final String KEY_LOG_KEY = "logkey";
    private final String KEY_EV_CT = "ev_ct";
    private final String KEY_SPM_CNT = "spm-cnt";
    private final String KEY_POSITION = "position";

    /**
     * Optional source of extra page-appear properties. When set, its values are merged last in
     * pageAppear, so they override every other key.
     */
    private IUserBehaviorProvider provider;

    // page浏览行为获取的参数
    private Map<String, Map<String, String>> mArgsMap = new HashMap<>();

    // 所有埋点公共参数
    private Map<String, String> mCommonMap = new HashMap<>();

    public static AHUserTrackProvider getInstance() {
        return ahUserTrackProvider;
    }

    /**
     * Does nothing unless debugLog is on. It builds one "{k : v,}" line for AHLog and also prints
     * each entry to standard output.
     */
    private void printMapLog(String method, Map<String, String> map) {
        if (debugLog) {
            String logInfo = "{";

            for (Map.Entry<String, String> entry : map.entrySet()) {
                logInfo += entry.getKey() + " : " + entry.getValue() + ",";
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }

            logInfo += "}";

            //打印日志
            AHLog.Logd(AHUserTrack.TAG, "method=" + method + ",Properties=" + logInfo);
        }
    }

    /**
     * 清理不合法的属性
     */
    private void resetIlleagleProperty(Map<String, String> argsMap) {
        if (argsMap == null) {
            return;
        }

        String evct = argsMap.get(KEY_EV_CT);

        // Encoding applies only when this event's ev_ct is non-empty and registered. Example: with
        // "x" registered and ev_ct "x", a value "a=1,b" becomes "a%3D1%2Cb", while "plain" stays
        // as it is.
        boolean encodeEvctFlag = !TextUtils.isEmpty(evct) && encodeEvct != null && encodeEvct.contains(evct);
        for (Map.Entry<String, String> entry : argsMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (value == null && !TextUtils.isEmpty(key)) {
                //属性设置为null，则设置为空字符串
                argsMap.put(key, "");
            }

            // Tests the value read before the blanking above, so an entry that was null is only
            // blanked and never encoded.
            if (encodeEvctFlag && value != null) {
                if (value.contains(",") || value.contains("=")) {
                    argsMap.put(key,
                        URLEncoder.encode(value));
                }
            }
        }
    }

    @Override
    public void custom(String pageName, int type, String button, String id, String para, Map<String, String> properties) {
        // With no button, id or para, the map itself is sent as a raw hit carrying the event id,
        // the optional page and the _bmbu flag. Otherwise the arguments go to a custom hit
        // builder. In both branches a non-null caller map is modified in place, and common
        // parameters overwrite caller values under the same key.
        if (TextUtils.isEmpty(button) && TextUtils.isEmpty(id) && TextUtils.isEmpty(para)) {
            if (properties == null) {
                properties = new HashMap<>();
            }

            // 设置默认公共传参
            if (mCommonMap != null && mCommonMap.size() > 0) {
                properties.putAll(mCommonMap);
            }

            // 转换SPM
            if (properties.containsKey(KEY_SPM_CNT)) {
                String pageDetailSpm = properties.get(KEY_SPM_CNT);
                // Rewrites a caller-supplied spm-cnt into its custom-event form before the map is
                // cleaned and sent.
                pageDetailSpm = SpmHelper.getCustomSpm(pageDetailSpm);
                properties.put(KEY_SPM_CNT, pageDetailSpm);
            }

            resetIlleagleProperty(properties);
            // Event id and page are written after cleanup, so they override any caller keys of the
            // same names.
            properties.put(LogField.EVENTID.toString(), type + "");

            if (!TextUtils.isEmpty(pageName)) {
                properties.put(LogField.PAGE.toString(), pageName);
            }

            properties.put("_bmbu", "yes");

            UTAnalytics.getInstance().getDefaultTracker().send(properties);
        } else {
            if (properties == null) {
                properties = new HashMap<>();
            }

            // 设置默认公共传参
            if (mCommonMap != null && mCommonMap.size() > 0) {
                properties.putAll(mCommonMap);
            }

            // 转换SPM
            if (properties.containsKey(KEY_SPM_CNT)) {
                String pageDetailSpm = properties.get(KEY_SPM_CNT);
                pageDetailSpm = SpmHelper.getCustomSpm(pageDetailSpm);
                properties.put(KEY_SPM_CNT, pageDetailSpm);
            }

            resetIlleagleProperty(properties);

            UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, type, button, id, para, properties);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        }
    }

    /**
     * Returns the live map itself, so edits made through it change what every later event merges.
     */
    public Map<String, String> getCommonparams() {
        return mCommonMap;
    }

    /**
     * Returns null when the name is empty or nothing is cached. Otherwise it returns the cached
     * map object itself.
     */
    public synchronized Map<String, String> getPageParamas(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            Map<String, String> paramMap = mArgsMap.get(pageName);
            return paramMap;
        }

        return null;
    }

    @Override
    public void pageAppear(Object activity, String spmInfo, String evCt, Map<String, String> properties) {
        // Returns silently for a null page object or for an SPM string that getAppearSpmBean
        // cannot parse.
        if (activity == null) {
            return;
        }

        SpmBean spmBean = SpmHelper.getAppearSpmBean(spmInfo);
        if (spmBean == null) {
            return;
        }

        if (properties == null) {
            properties = new HashMap<>();
        }

        // 设置默认公共传参
        if (mCommonMap != null && mCommonMap.size() > 0) {
            properties.putAll(mCommonMap);
        }

        // Common parameters were put first and overwrite caller keys of the same name. ev_ct and a
        // default logkey follow: logkey keeps any value already present, but spm-cnt always takes
        // the parsed SPM.
        if (!TextUtils.isEmpty(evCt)) {
            properties.put(KEY_EV_CT, evCt);
        }

        // 默认SDK添加logKey
        if (!properties.containsKey(KEY_LOG_KEY)) {
            properties.put(KEY_LOG_KEY, spmBean.getLogkey());
        }
        properties.put(KEY_SPM_CNT, spmBean.getSpm());

        if (provider != null) {
            Map<String, String> userBehaviorProperties = provider.addPageAppearParams(activity, spmInfo);
            if (userBehaviorProperties != null && userBehaviorProperties.size() > 0) {
                properties.putAll(userBehaviorProperties);
            }
        }

        // An Activity reports its own page view. A Fragment reports through its parent Activity
        // with the don't-skip call, so the tracker keys both the view and the stored properties by
        // that Activity. Any other object gets no tracker page call but still has its parameters
        // cached below.
        if (Activity.class.isInstance(activity)) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(activity, spmBean.getPageName());
            updatePageProperties(activity, properties);
        } else if (Fragment.class.isInstance(activity)) {
            Activity parentActivity = ((Fragment) activity).getActivity();

            pageAppearDonotSkip(parentActivity, spmBean.getPageName());
            updatePageProperties(parentActivity, properties);
        }

        // Caches the final map under the parsed page name. setPageParamas strips logkey and ev_ct
        // from this same map object first, so later clicks and exposures using addPageParams
        // inherit page-level values but not the page's own event keys.
        setPageParamas(spmBean.getPageName(), properties);
        // Makes this page's SPM the spm-url of whatever page is shown next.
        updateNextPageProperties(spmBean.getSpm());
    }

    @Override
    public void pageAppearDonotSkip(Object activity, String pageNameSpm) {
        // An empty page name uses the tracker's one-argument overload.
        if (TextUtils.isEmpty(pageNameSpm)) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);
        } else {
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity, pageNameSpm);
        }
    }

    @Override
    public void pageDisAppear(Object activity) {
        if (activity == null) {
            return;
        }

        // Looks up the spm-cnt the tracker stored for this page and removes the cached parameters
        // for the page name derived from it, before the page is reported gone.
        Map<String, String> properties = UTAnalytics.getInstance().getDefaultTracker().getPageProperties(activity);
        String spmUrl = properties.get(KEY_SPM_CNT);
        if (!TextUtils.isEmpty(spmUrl)) {
            removePageParams(SpmHelper.getPageName(spmUrl));
        }

        // Mirrors pageAppear: a Fragment disappears through its parent Activity.
        if (Activity.class.isInstance(activity)) {
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(activity);
        } else if (Fragment.class.isInstance(activity)) {
            Activity parentActivity = ((Fragment) activity).getActivity();
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(parentActivity);
        }
    }

    @Override
    public void refreshExposureData(String viewId, String block, String exposeId) {
        // Example: block "list" and exposeId "3" refresh bind id "list.3" within the given view
        // id.
        String bindId = block + "." + exposeId;
        UTAnalytics.getInstance().getDefaultTracker().refreshExposureDataByViewId(viewId, bindId);
    }

    public synchronized void removePageParams(String pageName) {
        // Empty names are ignored, and removing a page that was never cached has no effect.
        if (!StringUtils.isEmpty(pageName)) {
            if (mArgsMap != null) {
                mArgsMap.remove(pageName);
            }
        }
    }

    @Override
    public void setCommitImmediatelyBindExposureData(String pageName) {
        UTAnalytics.getInstance().getDefaultTracker().setCommitImmediatelyExposureBlock(pageName);
    }

    /**
     * A non-empty key with a non-empty value stores it. A non-empty key with an empty or null
     * value removes it, and an empty key changes nothing.
     */
    public synchronized void setCommonParams(String key, String valStr) {
        if (mCommonMap == null) {
            mCommonMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(valStr)) {
            mCommonMap.put(key, valStr);
        }

        if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(valStr)) {
            mCommonMap.remove(key);
        }
    }

    /**
     * Only enabling changes the AHLog settings; disabling just stops this class's own debug
     * output.
     */
    public void setEnableLogger(boolean enable) {
        debugLog = enable;

        if (debugLog) {
            AHLog.setTLogEnabled(false);
            AHLog.setPrintLog(true);
        }
    }

    @Override
    public void setGlobalProperty(String key, String val) {
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(key, val);
    }

    @Override
    public void setIgnorerExposureView(android.view.View view) {
        UTTeamWork.getInstance().setIgnoreTagForExposureView(view);
    }

    /**
     * Adds to the registered ev_ct codes. Null or empty sets are ignored, and nothing is ever
     * removed.
     */
    public void setNeedEncodeEvct(HashSet set) {
        if (encodeEvct == null) {
            encodeEvct = new HashSet();
        }

        if (set != null && !set.isEmpty()) {
            encodeEvct.addAll(set);
        }
    }

    /**
     * Stores the caller's map object itself, after removing its logkey and ev_ct entries. An empty
     * name or null map is ignored, and a later call for the same name replaces the entry.
     */
    public synchronized void setPageParamas(String pageName, Map<String, String> args) {
        if (!TextUtils.isEmpty(pageName) && args != null) {

            args.remove(KEY_LOG_KEY);
            args.remove(KEY_EV_CT);

            mArgsMap.put(pageName, args);
        }
    }

    public void setUserBehaviorProvider(IUserBehaviorProvider service) {
        provider = service;
    }

    @Override
    public void skipPage(Object activity) {
        UTAnalytics.getInstance().getDefaultTracker().skipPage(activity);
    }

    @Override
    public void updateNextPageProperties(Map<String, String> properties) {
        // Cleans the map in place before the tracker receives it.
        resetIlleagleProperty(properties);

        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
    }

    @Override
    public void updatePageProperties(Object object, Map<String, String> properties) {
        resetIlleagleProperty(properties);

        // If the tracker already holds an spm-cnt for this object, the properties are also cached
        // under the page name parsed from it.
        Map<String, String> argMap = UTAnalytics.getInstance().getDefaultTracker().getPageProperties(object);
        String spmUrl = argMap.get(KEY_SPM_CNT);
        if (!TextUtils.isEmpty(spmUrl)) {
            setPageParamas(SpmHelper.getPageName(spmUrl), properties);
        }

        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(object, properties);
    }

    /**
     * These shorter overloads fill in an empty exposeId and addPageParams false.
     */
    @Override
    public void viewClicked(String spmInfo, String evCt, Map<String, String> properties) {
        viewClicked(spmInfo, evCt, "", properties);
    }

    @Override
    public void viewExposureBind(String spmInfo, android.view.View exposureView, String evCt, Map<String, String> properties) {
        viewExposureBind(spmInfo, exposureView, evCt, properties, false);
    }

    @Override
    public void viewExposuredCustom(String spmInfo, String evCt, Map<String, String> properties) {
        viewExposuredCustom(spmInfo, evCt, properties, false);
    }

    @Override
    public void viewClicked(String spmInfo, String evCt, String exposeId, Map<String, String> properties) {
        viewClicked(spmInfo, evCt, exposeId, properties, false);
    }

    @Override
    public void viewExposureBind(String spmInfo, android.view.View exposureView, String evCt, String exposeId, Map<String, String> properties) {
        viewExposureBind(spmInfo, exposureView, evCt, exposeId, properties, false);
    }

    @Override
    public void viewExposuredCustom(String spmInfo, String evCt, Map<String, String> properties, boolean addPageParams) {
        // Parses without an exposeId. An unparsable SPM ends the call and is logged only in debug
        // mode.
        SpmBean spmBean = SpmHelper.getExposeSpmBean(spmInfo);
        if (spmBean == null) {
            if (debugLog) {
                AHLog.Loge(AHUserTrack.TAG, "SPM Format Wrong，Please Check SPM");
            }
            return;
        }

        // Merges in this order, later keys winning: common parameters, then cached page parameters
        // when addPageParams is set, then caller properties, then ev_ct. Example: common {a:1} and
        // properties {a:2} send a=2.
        Map<String,String> logMap = new HashMap<>();

        // 设置默认公共传参
        if (mCommonMap != null && mCommonMap.size() > 0) {
            logMap.putAll(mCommonMap);
        }

        // 设置PV参数
        if (addPageParams) {
            Map<String, String> paramMap = getPageParamas(spmBean.getPageName());
            if (paramMap != null) {
                logMap.putAll(paramMap);
            }
        }

        if (properties != null) {
            logMap.putAll(properties);
        }

        if (!TextUtils.isEmpty(evCt)) {
            logMap.put(KEY_EV_CT, evCt);
        }

        // 默认SDK添加logKey
        if (!logMap.containsKey(KEY_LOG_KEY)) {
            logMap.put(KEY_LOG_KEY, spmBean.getLogkey());
        }

        // spm-cnt always takes the parsed SPM, even over a caller value, whereas logkey above only
        // fills a gap.
        logMap.put(KEY_SPM_CNT, spmBean.getSpm());

        resetIlleagleProperty(logMap);

        printMapLog("viewExposuredCustom", logMap);

        // Sent as a custom hit with event id 2201, the parsed block as the first argument and
        // empty second and third arguments.
        UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(spmBean.getPageName(), 2201, spmBean.getBlock(), "", "", logMap);

        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    private void updateNextPageProperties(String spm) {
        // Wraps the SPM as the single spm-url property for the next page.
        HashMap<String, String> args = new HashMap<>();
        args.put("spm-url", spm);
        updateNextPageProperties(args);
    }

    @Override
    public void viewClicked(String spmInfo, String evCt, Map<String, String> properties, boolean addPageParams) {
        viewClicked(spmInfo, evCt, "", properties, addPageParams);
    }

    @Override
    public void viewExposureBind(String spmInfo, android.view.View exposureView, String evCt, Map<String, String> properties, boolean addPageParams) {
        viewExposureBind(spmInfo, exposureView, evCt, "", properties, addPageParams);
    }

    @Override
    public void pageAppearDonotSkip(Object activity, String spmInfo, String evCt, Map<String, String> properties) {
        // Works like pageAppear, but without the provider's extra properties and without the
        // Activity/Fragment split: any non-null object goes as it is to the don't-skip call, then
        // is updated and cached.
        if (activity == null) {
            return;
        }

        SpmBean spmBean = SpmHelper.getAppearSpmBean(spmInfo);
        if (spmBean == null) {
            return;
        }

        if (properties == null) {
            properties = new HashMap<>();
        }

        // 设置默认公共传参
        if (mCommonMap != null && mCommonMap.size() > 0) {
            properties.putAll(mCommonMap);
        }

        if (!TextUtils.isEmpty(evCt)) {
            properties.put(KEY_EV_CT, evCt);
        }

        // 默认SDK添加logKey
        if (!properties.containsKey(KEY_LOG_KEY)) {
            properties.put(KEY_LOG_KEY, spmBean.getLogkey());
        }
        properties.put(KEY_SPM_CNT, spmBean.getSpm());

        pageAppearDonotSkip(activity, spmBean.getPageName());

        updatePageProperties(activity, properties);
        setPageParamas(spmBean.getPageName(), properties);

        updateNextPageProperties(spmBean.getSpm());
    }

    @Override
    public void viewClicked(String spmInfo, String evCt, String exposeId, Map<String, String> properties, boolean addPageParams) {
        SpmBean spmBean = SpmHelper.getClickSpmBean(spmInfo);
        if (spmBean == null) {
            if (debugLog) {
                AHLog.Loge(AHUserTrack.TAG, "SPM Format Wrong，Please Check SPM");
            }
            return;
        }

        // The next-page spm-url is set before the hit is built, so it is set for every click whose
        // SPM parses.
        updateNextPageProperties(spmBean.getSpm());

        // Uses the same merge order as viewExposuredCustom, and additionally records a non-empty
        // exposeId as position.
        Map<String,String> logMap = new HashMap<>();

        // 设置默认公共传参
        if (mCommonMap != null && mCommonMap.size() > 0) {
            logMap.putAll(mCommonMap);
        }

        // 设置PV参数
        if (addPageParams) {
            Map<String, String> paramMap = getPageParamas(spmBean.getPageName());
            if (paramMap != null) {
                logMap.putAll(paramMap);
            }
        }

        if (properties != null) {
            logMap.putAll(properties);
        }

        if (!TextUtils.isEmpty(evCt)) {
            logMap.put(KEY_EV_CT, evCt);
        }

        // 默认SDK添加logKey
        if (!logMap.containsKey(KEY_LOG_KEY)) {
            logMap.put(KEY_LOG_KEY, spmBean.getLogkey());
        }

        if (!TextUtils.isEmpty(exposeId)) {
            logMap.put(KEY_POSITION, exposeId);
        }

        logMap.put(KEY_SPM_CNT, spmBean.getSpm());

        resetIlleagleProperty(logMap);

        printMapLog("viewClicked", logMap);

        // Click hits use the control builder with the page and button name parsed from the SPM;
        // the merged map is attached afterwards.
        UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(spmBean.getPageName(), spmBean.getButtonName());
        builder.setProperties(logMap);

        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void viewExposureBind(String spmInfo, android.view.View exposureView, String evCt, String exposeId, Map<String, String> properties, boolean addPageParams) {
        // Parses with the exposeId; a failure ends the call as in the other view events.
        SpmBean spmBean = SpmHelper.getExposeSpmBean(spmInfo, exposeId);
        if (spmBean == null) {
            if (debugLog) {
                AHLog.Loge(AHUserTrack.TAG, "SPM Format Wrong，Please Check SPM");
            }
            return;
        }

        Map<String,String> logMap = new HashMap<>();

        // 设置默认公共传参
        if (mCommonMap != null && mCommonMap.size() > 0) {
            logMap.putAll(mCommonMap);
        }

        // 设置PV参数
        if (addPageParams) {
            Map<String, String> paramMap = getPageParamas(spmBean.getPageName());
            if (paramMap != null) {
                logMap.putAll(paramMap);
            }
        }

        if (properties != null) {
            logMap.putAll(properties);
        }

        if (!TextUtils.isEmpty(evCt)) {
            logMap.put(KEY_EV_CT, evCt);
        }

        // 默认SDK添加logKey
        if (!logMap.containsKey(KEY_LOG_KEY)) {
            logMap.put(KEY_LOG_KEY, spmBean.getLogkey());
        }

        if (!TextUtils.isEmpty(exposeId)) {
            logMap.put(KEY_POSITION, exposeId);
        }

        logMap.put(KEY_SPM_CNT, spmBean.getSpm());

        resetIlleagleProperty(logMap);

        printMapLog("viewExposureBind", logMap);

        // When SPMA equals "a2ox2" ignoring case, the exposure is sent at once as a 2201 custom
        // hit and exposureView is not used. Otherwise the view is tagged so the tracker reports
        // its exposure together with logMap.
        if (UserTrackHelper.SPMA.equalsIgnoreCase("a2ox2")) {
            UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(spmBean.getPageName(), 2201, spmBean.getBlock(), "", "", logMap);

            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } else {
            UTAnalytics.getInstance().getDefaultTracker().setExposureTag(exposureView, spmBean.getBlock(), spmBean.getViewId(), logMap);
        }
    }

    @Override
    public void refreshExposureData() {
        UTAnalytics.getInstance().getDefaultTracker().refreshExposureData();
    }

    @Override
    public void refreshExposureData(String exposureBindId) {
        // An empty bind id falls back to refreshing all exposure data.
        if (TextUtils.isEmpty(exposureBindId)) {
            refreshExposureData();
        } else {
            UTAnalytics.getInstance().getDefaultTracker().refreshExposureData(exposureBindId);
        }
    }

    @Override
    public void refreshExposureData(String blockName, String exposureBindId) {
        // With an empty bind id, blockName itself is treated as a bind id by the one-argument
        // overload. When that is empty too, everything is refreshed.
        if (TextUtils.isEmpty(exposureBindId)) {
            refreshExposureData(blockName);
        } else {
            UTAnalytics.getInstance().getDefaultTracker().refreshExposureDataByViewId(blockName, exposureBindId);
        }
    }
}
