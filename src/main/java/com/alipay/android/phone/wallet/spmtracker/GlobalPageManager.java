/*
 * Keeps, as one process-wide instance, the current and previous business ("biz") and frame pages,
 * plus per-page trace parameter slots in a concurrent map keyed by page key. Starting a page
 * creates its slots. If the page's forward flag is 1, the parent page's trace params are also
 * copied one level deeper. If the new key differs from the current page, the current pages move
 * into the last-page fields. A pending next-page parameter is applied to the next started page
 * whose forward flag is 1, and is cleared after any page start. add2CurPageInfo and
 * updateFromCurPageInfo save and restore this state through an SpmInfo.
 */
package com.alipay.android.phone.wallet.spmtracker;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalPageManager {
    private static String logTag = "GlobalPageManager";
    private Map<String, GlobalPageParams> pageParamsMap = new ConcurrentHashMap<String, GlobalPageParams>();
    private static GlobalPageManager instance = null;
    private SpmInfo currentBizPage;
    private SpmInfo lastBizPage;
    private SpmInfo currentFramePage;
    private SpmInfo lastFramePage;
    private String nextPageParams;
    private int nextPageParamsMaxStep;

    /**
     * The key is checked against the current biz page if one is set, otherwise against the current
     * frame page. Having neither page, or an exception from the check, counts as a mismatch.
     * Example: with biz "A" and frame "B", key "B" is a mismatch because the biz page wins.
     */
    private boolean isMismatchedPage(String pageKey) {
        try {
            if (this.currentBizPage != null) {
                if (!this.currentBizPage.getPageKey().equals(pageKey)) {
                    return true;
                }
            } else if (this.currentFramePage != null) {
                if (!this.currentFramePage.getPageKey().equals(pageKey)) {
                    return true;
                }
            } else {
                return true;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private void resetNextParams() {
        this.nextPageParams = null;
        this.nextPageParamsMaxStep = 0;
    }

    /**
     * The instance is created on first call under the class lock.
     */
    public static synchronized GlobalPageManager getInstance() {
        if (instance == null) {
            instance = new GlobalPageManager();
        }
        return instance;
    }

    /**
     * This copies the current pages, this page's slots and the pending next params into pageInfo.
     * It then clears the pending params so that only one page gets them.
     */
    public void add2CurPageInfo(SpmInfo pageInfo) {
        pageInfo.setLastBizInfo(getInstance().getCurrentBizPage());
        pageInfo.setLastFrameInfo(getInstance().getCurrentFramePage());
        pageInfo.setGlobalPageParams(this.getPageParams(pageInfo.getPageKey()));
        pageInfo.setGlobalNextPageParams(this.nextPageParams);
        pageInfo.setGlobalNextPageParamsMaxStep(this.nextPageParamsMaxStep);
        this.resetNextParams();
    }

    public void bizPageStart(SpmInfo bizPage) {
        if (bizPage == null) {
            return;
        }
        // The parent for trace-param copying is the current biz page, or the current frame page
        // when there is no biz page.
        SpmInfo relativePageInfo = this.currentBizPage != null ? this.currentBizPage : this.currentFramePage;
        this.initPageParams(relativePageInfo, bizPage);
        // A restart of the same page key keeps the current pages. A new key first moves both
        // current pages into the last-page fields, which also nulls the current frame page.
        if (this.isMismatchedPage(bizPage.getPageKey())) {
            this.shiftPages();
        }
        this.currentBizPage = bizPage;
        this.applyNextPageParams(bizPage);
    }

    /**
     * This drops the entry entirely. cleanPageParams keeps the key but gives it empty slots.
     */
    public void cleanGlobalPageParams(String pageKey) {
        try {
            this.pageParamsMap.remove(pageKey);
        } catch (Exception e) {
        }
    }

    public void cleanPageParams(String pageKey) {
        // Only keys that already exist are reset. Unknown keys are not added.
        if (this.pageParamsMap.containsKey(pageKey)) {
            this.pageParamsMap.put(pageKey, new GlobalPageParams());
        }
    }

    public void framePageStart(SpmInfo framePage) {
        if (framePage == null) {
            return;
        }
        // For frame pages the parent prefers the current frame page and falls back to the biz
        // page.
        SpmInfo relativePageInfo = this.currentFramePage != null ? this.currentFramePage : this.currentBizPage;
        this.initPageParams(relativePageInfo, framePage);
        if (this.isMismatchedPage(framePage.getPageKey())) {
            this.shiftPages();
        }
        this.currentFramePage = framePage;
        this.applyNextPageParams(framePage);
    }

    public SpmInfo getCurrentBizPage() {
        return this.currentBizPage;
    }

    public SpmInfo getCurrentFramePage() {
        return this.currentFramePage;
    }

    public SpmInfo getLastBizPage() {
        return this.lastBizPage;
    }

    public SpmInfo getLastFramePage() {
        return this.lastFramePage;
    }

    /**
     * Returns null for an empty key or a page that has no entry yet.
     */
    public GlobalPageParams getPageParams(String pageKey) {
        GlobalPageParams globalPageParams = null;
        if (!TextUtils.isEmpty(pageKey) && this.pageParamsMap != null) {
            globalPageParams = this.pageParamsMap.get(pageKey);
        }
        return globalPageParams;
    }

    /**
     * The click is recorded only when pageKey matches the current biz page. Otherwise it is logged
     * and dropped.
     */
    public void setLastBizClick(String pageKey, String cSpmId) {
        if (this.currentBizPage == null) {
            LoggerFactory.getTraceLogger().error(logTag, "setLastBizClick currentBizPage is null");
            return;
        }
        if (this.currentBizPage.getPageKey().equals(pageKey)) {
            this.currentBizPage.setLastClickSpm(cSpmId);
        } else {
            LoggerFactory.getTraceLogger().error(logTag, "setLastBizClick pageKey not match");
        }
    }

    public void setLastFrameClick(String pageKey, String cSpmId) {
        if (this.currentFramePage == null) {
            LoggerFactory.getTraceLogger().error(logTag, "setLastFrameClick currentFramePage is null");
            return;
        }
        if (this.currentFramePage.getPageKey().equals(pageKey)) {
            this.currentFramePage.setLastClickSpm(cSpmId);
        } else {
            LoggerFactory.getTraceLogger().error(logTag, "setLastFrameClick pageKey not match");
        }
    }

    /**
     * The value stays pending until the next page start or add2CurPageInfo consumes it.
     */
    public void setNextPageParams(String params, int step) {
        LoggerFactory.getTraceLogger().info(logTag, "setNextPageParams, params: " + params + ", step: " + step);
        this.nextPageParams = params;
        this.nextPageParamsMaxStep = step;
    }

    public void setPageParams(String params, String pageKey, int step, boolean appendOrReplace) {
        LoggerFactory.getTraceLogger().info(logTag, "setPageParams, params: " + params + ", step: " + step);
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(pageKey)) {
            return;
        }
        // The step is clamped to the range 3..5. Example: 7 becomes 5, and 0 becomes 3.
        if (step > 5) {
            LoggerFactory.getTraceLogger().info(logTag, "setPageParams, step too large, set to 5, step: " + step);
            step = 5;
        } else if (step < 3) {
            LoggerFactory.getTraceLogger().info(logTag, "setPageParams, step too small, set to 3, step: " + step);
            step = 3;
        }
        // Only the page that is current, as judged by isMismatchedPage, may receive params.
        if (this.isMismatchedPage(pageKey)) {
            LoggerFactory.getTraceLogger().error(logTag, "setPageParams, pageInfo do not match current page !");
            return;
        }
        // The entry is created by initPageParams when the page starts, so a missing entry means
        // the page never started here.
        GlobalPageParams pageParams = this.pageParamsMap.get(pageKey);
        if (pageParams == null) {
            LoggerFactory.getTraceLogger().error(logTag, "setPageParams, pageKey do not match any globalPageParams !");
            return;
        }
        // Only slot 0 is written here; deeper slots are filled by copyTraceParams. An existing
        // value is kept unless appendOrReplace is true. A null or empty result from
        // SpmUtils.refreshParam leaves both the slot and its step unchanged.
        String oldParams = pageParams.traceParams[0];
        if (oldParams == null || appendOrReplace) {
            String newParams;
            if ((newParams = SpmUtils.refreshParam(params, oldParams)) != null && newParams.length() > 0) {
                pageParams.traceParams[0] = newParams;
                pageParams.traceSteps[0] = step;
            }
        }
    }

    /**
     * As with the click setters, the spm is updated only on a key match with the current biz page.
     */
    public void updateBizSpm(String pageKey, String sSpmId) {
        if (this.currentBizPage == null) {
            LoggerFactory.getTraceLogger().error(logTag, "updateBizSpm currentBizPage is null");
            return;
        }
        if (this.currentBizPage.getPageKey().equals(pageKey)) {
            this.currentBizPage.setSpm(sSpmId);
        } else {
            LoggerFactory.getTraceLogger().error(logTag, "updateBizSpm pageKey not match");
        }
    }

    /**
     * Restores state by replaying the saved frame page and then the saved biz page as page starts;
     * the start methods skip null infos. The saved slots for this page key are then put back.
     */
    public void updateFromCurPageInfo(SpmInfo pageInfo) {
        getInstance().framePageStart(pageInfo.getLastFrameInfo());
        getInstance().bizPageStart(pageInfo.getLastBizInfo());
        if (pageInfo.getPageKey() != null && pageInfo.getGlobalPageParams() != null) {
            this.pageParamsMap.put(pageInfo.getPageKey(), pageInfo.getGlobalPageParams());
        }
        // This must come after the replayed starts, because applyNextPageParams in those starts
        // clears the pending params.
        this.nextPageParams = pageInfo.getGlobalNextPageParams();
        this.nextPageParamsMaxStep = pageInfo.getGlobalNextPageParamsMaxStep();
    }

    /**
     * Current pages become last pages. The current ones are nulled so the caller can set only the
     * page that is starting.
     */
    private void shiftPages() {
        this.lastBizPage = this.currentBizPage;
        this.lastFramePage = this.currentFramePage;
        this.currentBizPage = null;
        this.currentFramePage = null;
    }

    private void initPageParams(SpmInfo relativePage, SpmInfo completedPage) {
        // A forward flag of 1 marks a page that inherits trace params from its parent.
        boolean isSPA = completedPage.getForward() == 1;
        GlobalPageParams globalPageParams = this.getPageParams(completedPage.getPageKey());
        if (globalPageParams == null) {
            globalPageParams = new GlobalPageParams();
            this.pageParamsMap.put(completedPage.getPageKey(), globalPageParams);
        }
        // The parent's params are copied only when the parent is a different page. The child's own
        // slot 0 is never overwritten by the copy.
        if (relativePage != null && isSPA && !relativePage.getPageKey().equals(completedPage.getPageKey())) {
            GlobalPageParams parentGlobalPageParams = this.getPageParams(relativePage.getPageKey());
            GlobalPageManager.copyTraceParams(parentGlobalPageParams, globalPageParams);
        }
    }

    private void applyNextPageParams(SpmInfo pageInfo) {
        boolean isSPA = pageInfo.getForward() == 1;
        // A cleanNextPageParams flag of 1 discards the pending params before they can reach this
        // page.
        boolean isCleanParams = pageInfo.getCleanNextPageParams() == 1;
        String pageKey = pageInfo.getPageKey();
        if (isCleanParams) {
            this.resetNextParams();
        }
        // The params are applied through setPageParams with appendOrReplace set, so the step
        // clamping and the page-match check still hold.
        if (this.nextPageParams != null && isSPA) {
            this.setPageParams(this.nextPageParams, pageKey, this.nextPageParamsMaxStep, true);
        }
        // Pending params are cleared whether or not they were applied, so they never carry past
        // the next page start.
        this.resetNextParams();
    }

    // Carries each parent trace param one level deeper while its step limit has not been reached.
    private static void copyTraceParams(GlobalPageParams parentPageGlobalPageParams, GlobalPageParams customGlobalPageParams) {
        if (parentPageGlobalPageParams != null) {
            for (int i = 0; i < parentPageGlobalPageParams.traceParams.length; ++i) {
                // Parent slot i moves to child slot i+1 only while i+1 is below its step limit,
                // and the limit itself is kept. Example: slot 0 with step 3 goes to slot 1 in the
                // child, then to slot 2 in the grandchild, and stops there because 3 >= 3. Empty
                // slots have step 0 and are skipped.
                int step = i + 1;
                int traceStep = parentPageGlobalPageParams.traceSteps[i];
                if (step >= traceStep) continue;
                customGlobalPageParams.traceParams[step] = parentPageGlobalPageParams.traceParams[i];
                customGlobalPageParams.traceSteps[step] = traceStep;
            }
        }
    }
}
