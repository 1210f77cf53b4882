/*
 * Callback contract for ad-block statistics: keyed bundles go to notifyStatics and structured
 * events go to waStat as WaData records, each holding a category, event category, action, string
 * values and values to be summed.
 */
package com.uc.alijkwebview.taobao.adblock;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public interface IStatisticListener {
    static final String ADV_FILTER_KEY = "core_2_shell_ad_filter_result";

    void notifyStatics(@NonNull String key, @NonNull Bundle bundle);

    void waStat(@NonNull WaData waData);

    public static class WaData {
        public String category;
        public String eventAction;
        public String eventCategory;
        public HashMap<String, Long> aggSumValues;
        public HashMap<String, String> values;

        /**
         * Fills category and eventCategory with the fixed values "core" and "u4".
         */
        public WaData(String eventAction, HashMap<String, String> values, HashMap<String, Long> aggSumValues) {
            this("core", "u4", eventAction, values, aggSumValues);
        }

        public WaData(String category, String eventCategory, String eventAction, HashMap<String, String> values, HashMap<String, Long> aggSumValues) {
            this.category = category;
            this.eventCategory = eventCategory;
            this.eventAction = eventAction;
            this.values = values;
            this.aggSumValues = aggSumValues;
        }
    }
}
