/*
 * Describes one tracked control: its page name, up to four spm segments, a control name, whether
 * it leads to a next page, and a sync flag kept in a nested config object. The static build
 * overloads chain down to the five-argument and seven-argument forms, which fill fields through
 * the same fluent setters; each setter returns this, so values can still be adjusted after
 * building.
 */
package com.uc.base.usertrack.model;

public class UTStatControl {

    /**
     * Joins spmC and spmD into the default control name.
     */
    public static final String SPM_SEPARATOR = "_";
    private UTStatControlConfig mConfig;
    private String mPageName;
    private String mControlName;
    private String mSpmA;
    private String mSpmB;
    private String mSpmC;
    private String mSpmD;
    private boolean mJumpNextPage;

    public UTStatControl() {
        this.mConfig = new UTStatControlConfig();
    }

    public static UTStatControl build(String pageName, String spmC, String spmD, boolean needNextPageShow) {
        // Derives the control name: spmC "list" and spmD "item3" give "list_item3"; a null part
        // appears as "null" through string concatenation.
        return UTStatControl.build(pageName, spmC, spmD, spmC + SPM_SEPARATOR + spmD, needNextPageShow);
    }

    public static UTStatControl build(String pageName, String spmC, String spmD) {
        return UTStatControl.build(pageName, spmC, spmD, false);
    }

    public static UTStatControl build(String pageName, String spmC, String spmD, String controlName) {
        return UTStatControl.build(pageName, spmC, spmD, controlName, false);
    }

    /**
     * Leaves spmA and spmB null; only the seven-argument form or the setters fill them.
     */
    public static UTStatControl build(String pageName, String spmC, String spmD, String controlName, boolean needJumpNextPage) {
        UTStatControl control = new UTStatControl();
        control.setPageName(pageName);
        control.setControlName(controlName);
        control.setSpmC(spmC);
        control.setSpmD(spmD);
        control.mJumpNextPage = needJumpNextPage;
        return control;
    }

    public static UTStatControl build(String pageName, String spmA, String spmB, String spmC, String spmD,
            String controlName, boolean needJumpNextPage) {
        UTStatControl control = new UTStatControl();
        control.setPageName(pageName);
        control.setControlName(controlName);
        control.setSpmA(spmA);
        control.setSpmB(spmB);
        control.setSpmC(spmC);
        control.setSpmD(spmD);
        control.mJumpNextPage = needJumpNextPage;
        return control;
    }

    /**
     * Uses an empty page name and, through the three-argument form, the derived control name with
     * the next-page flag off.
     */
    public static UTStatControl build(String spmC, String spmD) {
        return UTStatControl.build("", spmC, spmD);
    }

    public UTStatControl buildJumpNextPage() {
        this.mJumpNextPage = true;
        return this;
    }

    /**
     * Returns the same config object that setNeedSync writes, so a change made through it shows in
     * isNeedSync.
     */
    public UTStatControlConfig getConfig() {
        return this.mConfig;
    }

    public String getControlName() {
        return this.mControlName;
    }

    public String getPageName() {
        return this.mPageName;
    }

    public String getSpmA() {
        return this.mSpmA;
    }

    public String getSpmB() {
        return this.mSpmB;
    }

    public String getSpmC() {
        return this.mSpmC;
    }

    public String getSpmD() {
        return this.mSpmD;
    }

    public boolean isJumpNextPage() {
        return this.mJumpNextPage;
    }

    public boolean isNeedSync() {
        return this.mConfig.mNeedSync;
    }

    public UTStatControl setControlName(String controlName) {
        this.mControlName = controlName;
        return this;
    }

    public UTStatControl setNeedSync(boolean needSync) {
        this.mConfig.mNeedSync = needSync;
        return this;
    }

    public UTStatControl setPageName(String pageName) {
        this.mPageName = pageName;
        return this;
    }

    public UTStatControl setSpmA(String spmA) {
        this.mSpmA = spmA;
        return this;
    }

    public UTStatControl setSpmB(String spmB) {
        this.mSpmB = spmB;
        return this;
    }

    public UTStatControl setSpmC(String spmC) {
        this.mSpmC = spmC;
        return this;
    }

    public UTStatControl setSpmD(String spmD) {
        this.mSpmD = spmD;
        return this;
    }

    public static class UTStatControlConfig {
        public boolean mNeedSync;
    }
}
