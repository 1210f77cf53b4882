/*
 * Fluent wrapper around the AppMonitor alarm, counter and stat APIs: a caller sets module and
 * point, optionally an arg, error details, a plain value or named dimension and measure values,
 * then calls one commit method. Each commit picks the AppMonitor overload from which fields are
 * set, passing unset strings as null and an unset value as 0.0. setModule has to come before any
 * commit, since module and point go into every call.
 */
package com.uc.base.usertrack.monitor;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitorBuilder {

    /**
     * Used as a set shared by all builders in the process: a "module.point" key is present once
     * that stat has been registered, and the values are unused.
     */
    private static Map<String, String> mRegisterStatModule = new ConcurrentHashMap<>();
    private String mArg;
    private String mErrorCode;
    private String mErrorMsg;
    private String mModule;
    private String mModulePoint;
    private double mValue;
    private DimensionValueSet mDimensionValueSet;
    private MeasureValueSet mMeasureValueSet;
    private MeasureSet mMeasureSet;
    private DimensionSet mDimensionSet;

    public static AppMonitorBuilder create() {
        return new AppMonitorBuilder();
    }

    public void commitAlarmFail() {
        // With no arg the shorter overload is used; otherwise the arg is passed between point and
        // error code.
        if (this.mArg == null) {
            AppMonitor.Alarm.commitFail(this.mModule, this.mModulePoint, this.mErrorCode, this.mErrorMsg);
        } else {
            AppMonitor.Alarm.commitFail(this.mModule, this.mModulePoint, this.mArg, this.mErrorCode, this.mErrorMsg);
        }
    }

    public void commitAlarmSuccess() {
        if (this.mArg == null) {
            AppMonitor.Alarm.commitSuccess(this.mModule, this.mModulePoint);
        } else {
            AppMonitor.Alarm.commitSuccess(this.mModule, this.mModulePoint, this.mArg);
        }
    }

    public void commitCounter() {
        if (this.mArg == null) {
            AppMonitor.Counter.commit(this.mModule, this.mModulePoint, this.mValue);
        } else {
            AppMonitor.Counter.commit(this.mModule, this.mModulePoint, this.mArg, this.mValue);
        }
    }

    public void commitStat() {
        // Registration happens once per key, with the dimension and measure sets of the first
        // builder that commits it; later builders for the same key do not register again even if
        // their sets differ.
        String statModulePoint = this.mModule + "." + this.mModulePoint;
        if (!mRegisterStatModule.containsKey(statModulePoint)) {
            AppMonitor.register(this.mModule, this.mModulePoint, mMeasureSet, mDimensionSet);
            mRegisterStatModule.put(statModulePoint, "");
        }

        // Picks the commit form by which sets exist: both give dimension values plus measure
        // values, dimensions only give dimension values plus mValue, and anything else, including
        // measures without dimensions, commits mValue alone. For example setDimensionValue("net",
        // "wifi") with setValue(12) takes the middle branch and sends 12.
        if (this.mDimensionSet != null && this.mMeasureSet != null) {
            AppMonitor.Stat.commit(this.mModule, this.mModulePoint, this.mDimensionValueSet, this.mMeasureValueSet);
        } else if (this.mDimensionSet != null) {
            AppMonitor.Stat.commit(this.mModule, this.mModulePoint, this.mDimensionValueSet, this.mValue);
        } else {
            AppMonitor.Stat.commit(this.mModule, this.mModulePoint, this.mValue);
        }
    }

    public DimensionSet getDimensionSet() {
        return this.mDimensionSet;
    }

    public DimensionValueSet getDimensionValueSet() {
        return this.mDimensionValueSet;
    }

    public MeasureSet getMeasureSet() {
        return this.mMeasureSet;
    }

    public MeasureValueSet getMeasureValueSet() {
        return this.mMeasureValueSet;
    }

    public AppMonitorBuilder setAlarmError(String errorMsg, String errorCode) {
        this.mErrorMsg = errorMsg;
        this.mErrorCode = errorCode;
        return this;
    }

    public AppMonitorBuilder setArg(String arg) {
        this.mArg = arg;
        return this;
    }

    /**
     * Creates both sets on first use, then records the dimension under dimensionName in the set
     * and its value under the same name in the value set, so the two stay aligned.
     */
    public AppMonitorBuilder setDimensionValue(String dimensionName, String arg) {
        if (this.mDimensionSet == null) {
            this.mDimensionSet = DimensionSet.create();
        }
        if (this.mDimensionValueSet == null) {
            this.mDimensionValueSet = DimensionValueSet.create();
        }
        Dimension dimension = new Dimension(dimensionName, arg);
        this.mDimensionSet.addDimension(dimension);
        this.mDimensionValueSet.setValue(dimensionName, arg);
        return this;
    }

    /**
     * Mirrors setDimensionValue for measures; measure values are only sent by commitStat when a
     * dimension was also set.
     */
    public AppMonitorBuilder setMeasureValue(String measureName, double measureValue) {
        if (this.mMeasureSet == null) {
            this.mMeasureSet = MeasureSet.create();
        }

        if (this.mMeasureValueSet == null) {
            this.mMeasureValueSet = MeasureValueSet.create();
        }

        Measure measure = new Measure(measureName, measureValue);
        this.mMeasureSet.addMeasure(measure);
        this.mMeasureValueSet.setValue(measureName, measureValue);
        return this;
    }

    public AppMonitorBuilder setModule(String module, String modulePoint) {
        this.mModule = module;
        this.mModulePoint = modulePoint;
        return this;
    }

    /**
     * Read by commitCounter and by the commitStat branches without measure values; stays 0.0 when
     * never set.
     */
    public AppMonitorBuilder setValue(double value) {
        this.mValue = value;
        return this;
    }
}
