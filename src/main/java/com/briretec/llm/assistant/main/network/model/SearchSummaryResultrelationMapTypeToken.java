/*
 * Captures Map<String, Integer> as a runtime Type, keeping key and value types erasure would drop.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class SearchSummaryResultrelationMapTypeToken extends TypeToken<Map<String, Integer>> {
    public SearchSummaryResultrelationMapTypeToken() {
        // Nothing to do.
    }

}
