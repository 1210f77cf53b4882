/*
 * Stat record for AHMonitor.commitStat: dimension and measure maps, both keyed by name with string
 * values, are converted by AppMonitor's fromStringMap before the commit.
 */
package com.briretec.client.monitor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AHMStat extends AHMBaseObj {

    public Map<String, String> dimensionValues;

    public Map<String, String> measureValues;
    public AHMStat(String module, String monitorPoint) {
        super(module, monitorPoint);
    }

    /**
     * Same rule as AHMBaseObj.addExtension: empty keys and null values are dropped and the map is
     * created lazily; addMeasureValue below follows it too.
     */
    public AHMStat addDimensionValue(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (dimensionValues == null) {
                dimensionValues = new HashMap<>();
            }
            dimensionValues.put(key, value);
        }
        return this;
    }

    public AHMStat addMeasureValue(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (measureValues == null) {
                measureValues = new HashMap<>();
            }
            measureValues.put(key, value);
        }
        return this;
    }

    public AHMStat setDimensionValues(Map<String, String> dimensionValues) {
        this.dimensionValues = dimensionValues;
        return this;
    }

    public AHMStat setMeasureValues(Map<String, String> measureValues) {
        this.measureValues = measureValues;
        return this;
    }

    @Override
    public boolean valid() {
        // Needs both maps non-empty, so a stat built with only dimensions, or with only measures,
        // is never committed.
        return super.valid() && dimensionValues != null && !dimensionValues.isEmpty()
                && measureValues != null && !measureValues.isEmpty();
    }
}
