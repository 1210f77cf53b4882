/*
 * Turns tracking tags into statistics calls. Each commit method looks up a StatisticRuleEntity for
 * a tag string through a lazily fetched UTRuleFinder. It then merges the rule's default args with
 * the caller's args and hands the result to UTStatHelper as a click, exposure, custom or page-show
 * event. The finder is taken from the static UTDataProvider, so setUtDataProvider must run before
 * the first commit or process call. processClickParams and processPageViewParams are the
 * view-driven entry points; they read the config and the parameter map from view tags through
 * CommonHelper.
 */
package com.uc.base.usertrack.viewtracker;

import android.view.View;

import com.uc.base.usertrack.UTStatHelper;
import com.uc.base.usertrack.model.UTStatControl;
import com.uc.base.usertrack.viewtracker.click.ViewConfig;
import com.uc.base.usertrack.viewtracker.dao.StatisticRuleEntity;
import com.uc.base.usertrack.viewtracker.pageview.PageViewConfig;
import com.uc.base.usertrack.viewtracker.pageview.UtStatPageInfo;
import com.uc.common.util.log.Logger;
import com.uc.common.util.text.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProcess  {

    private static final String TAG = "DataProcess";

    /**
     * 云端的数据提供者
     */
    private static UTDataProvider mUtDataProvider;

    /**
     * Cached finder shared by every commit method; volatile so a finder assigned on one thread is
     * visible to others.
     */
    private static volatile UTRuleFinder mUtRuleFinder;

    /**
     * 检查并准备规则查找器
     */
    private static boolean checkAndPrepareUtData() {
        // Always returns true; the provider is asked for a finder only while the cache is still
        // empty.
        if (mUtRuleFinder != null) {
            return true;
        }
        prepareUtFinder();
        return true;
    }

    /**
     * 执行点击事件的统计
     *
     * @param viewTag
     * @param args
     */
    @SuppressWarnings("unchecked")
    public static void commitClickParams(ViewConfig viewTag, Map<String,Object> args) {
        checkAndPrepareUtData();
        // viewTag.getTag() is the rule key; when no rule matches, nothing is sent.
        StatisticRuleEntity ruleEntity = mUtRuleFinder.find(viewTag.getTag());
        if (ruleEntity != null) {
            UTStatControl control = prepareStatControl(viewTag,ruleEntity);
            Map<String, String> mapArgs = prepareArgs(args,ruleEntity);
            UTStatHelper.getInstance().statControl(control, mapArgs);
        }
    }

    public static void commitCustomParams(String utTag,Map<String,Object> args){
        checkAndPrepareUtData();
        StatisticRuleEntity ruleEntity = mUtRuleFinder.find(utTag);
        if (ruleEntity != null) {
            Map<String,String> mapArgs = prepareArgs(args,ruleEntity);
            // Fallback event id used when the rule's eventId is null or not numeric. parseInt
            // throws for those, and the exception is swallowed so the fallback stays.
            int eventId = 19999;
            try{
                eventId = Integer.parseInt(ruleEntity.eventId);
            }catch (Exception ignored){}
            // Custom events take pageName, the event id and arg1 from the rule; the two further
            // string arguments are passed empty.
            UTStatHelper.getInstance().customAdver(ruleEntity.pageName,eventId,ruleEntity.arg1,"","",mapArgs);
        }

    }

    /**
     * 执行曝光的事件统计
     *
     * @param exposureTag
     * @param args
     */
    @SuppressWarnings("unchecked")
    public static void commitExposureParams(ViewConfig exposureTag, Map<String,Object> args) {
        checkAndPrepareUtData();
        // Same lookup and argument building as a click, but reported as an exposure.
        StatisticRuleEntity ruleEntity = mUtRuleFinder.find(exposureTag.getTag());
        if (ruleEntity != null) {
            UTStatControl control = prepareStatControl(exposureTag,ruleEntity);
            Map<String, String> mapArgs = prepareArgs(args,ruleEntity);
            UTStatHelper.getInstance().exposure(control, mapArgs);
        }
    }

    /**
     * 执行页面统计
     *
     * @param pageViewConfig
     * @param args
     */
    public static void commitPageViewParams(PageViewConfig pageViewConfig, HashMap<String, Object> args) {
        checkAndPrepareUtData();
        StatisticRuleEntity ruleEntity = mUtRuleFinder.find(pageViewConfig.tag);
        if (ruleEntity != null) {
            UtStatPageInfo pageInfo = new UtStatPageInfo();
            pageInfo.pageName = ruleEntity.pageName;
            pageInfo.spmA = ruleEntity.spmA;
            pageInfo.spmB = ruleEntity.spmB;
            pageInfo.ignorePV(pageViewConfig.ignoreType);

            Map<String, String> mapArgs = prepareArgs(args,ruleEntity);
            if (mapArgs != null) {
                for (Map.Entry<String, String> entry : mapArgs.entrySet()) {
                    pageInfo.addProperty(entry.getKey(), entry.getValue());
                }
            }
            // A page show goes out only when the rule supplies pageName, spmA and spmB; otherwise
            // the rule is found but nothing is reported.
            if(pageInfo.pageName!=null&&pageInfo.spmA!=null&&pageInfo.spmB!=null) {
                UTStatHelper.getInstance().pageShow(pageInfo);
            }

        } else {
            // A page tag with no rule is reported as a custom event carrying type and the missing
            // tag.
            HashMap<String,String> args2 = new HashMap<>();
            args2.put("type","can_find_tag");
            args2.put("tag",pageViewConfig.tag);
            UTStatHelper.getInstance().custom("ut_interal_error",args2);
        }
    }

    /**
     * Rule args go in first and the caller's args are laid over them, so a caller value wins on
     * the same key. Caller values are converted with String.valueOf and skipped when null or empty
     * as text. Example: rule {a=1,b=2} with args {b=3,c=""} gives {a=1,b=3}.
     */
    private static Map<String,String> prepareArgs(Map<String, Object> args, StatisticRuleEntity ruleEntity) {
        Map<String,String> mapArgs = new HashMap<>();
        if(ruleEntity.args!=null){
            mapArgs.putAll(ruleEntity.args);
        }

        if(args!=null){
            for(Map.Entry<String,Object> entry:args.entrySet()) {
                if (entry.getValue() != null
                        && !StringUtil.isEmpty(String.valueOf(entry.getValue())) ) {
                    mapArgs.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return mapArgs;
    }

    /**
     * The rule's spmC and spmD are format patterns, filled with the tag's positional args only
     * when such args exist. For example, rule spmC "item_%s" with spmCArgs ["7"] gives "item_7".
     * With no args the pattern is used verbatim.
     */
    private static UTStatControl prepareStatControl(ViewConfig tag, StatisticRuleEntity ruleEntity) {
        String spmC = ruleEntity.spmC;
        List<String> spmCArgs = tag.getSpmCArgs();
        if(!spmCArgs.isEmpty()){
            spmC = String.format(spmC,spmCArgs.toArray());
        }
        String spmD = ruleEntity.spmD;
        List<String> spmDArgs = tag.getSpmDArgs();
        if(!spmDArgs.isEmpty()){
            spmD = String.format(spmD,spmDArgs.toArray());
        }

        UTStatControl control = UTStatControl.build(spmC, spmD).setControlName(ruleEntity.arg1);

        // Unless the tag asks to keep the current page, the rule's spmA, spmB and pageName are set
        // explicitly on the control.
        if (!tag.isUseCurrentPage()) {
            control.setSpmA(ruleEntity.spmA).setSpmB(ruleEntity.spmB).setPageName(ruleEntity.pageName);
        }
        if (tag.isJumpNextPage()) {
            control.buildJumpNextPage();
        }
        return control;
    }

    /**
     * 准备过滤器
     */
    private static void prepareUtFinder() {
        // Assigns only while the cache is null, so a provider set later does not replace a finder
        // that was already fetched.
        if (mUtRuleFinder == null) {
            mUtRuleFinder = mUtDataProvider.getUTRuleFinder();
        }
    }

    /**
     * 执行点击的操作
     *
     * @param view
     */
    public static void processClickParams(View view) {
        ViewConfig viewTag = CommonHelper.getViewClickTag(view);
        // A missing or empty tag stops here with a debug log; the parameter map is optional and
        // may be null.
        if (viewTag == null ||
                StringUtil.isEmpty(viewTag.getTag()) ) {
            Logger.d(TAG,"processClickParams viewTag is null.");
            return;
        }
        commitClickParams(viewTag, CommonHelper.getViewParam(view,TrackerConstants.VIEW_TAG_CLICK_PARAM));
    }

    /**
     * 执行pageview的埋点操作
     *
     * @param view
     */
    public static void processPageViewParams(View view) {
        // The page-view config must be a PageViewConfig with a non-empty tag, otherwise nothing is
        // committed.
        PageViewConfig pageViewConfig = CommonHelper.getViewTag(view,TrackerConstants.VIEW_TAG_PAGEVIEW,PageViewConfig.class);
        if (pageViewConfig == null
                || StringUtil.isEmpty(pageViewConfig.tag)) {
            Logger.d(TAG,"processPageViewParams tag is null.");
            return;
        }
        commitPageViewParams(pageViewConfig, CommonHelper.getViewParam(view,TrackerConstants.VIEW_TAG_PAGEVIEW_PARAM));
    }


    public static void setUtDataProvider(UTDataProvider mUtDataProvider) {
        DataProcess.mUtDataProvider = mUtDataProvider;
    }
}
