/*
 * Captures List<MultiSearchItem> as a runtime Type, keeping the element type that erasure would
 * drop.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SearchSummaryResultevidenceDocListTypeToken extends TypeToken<List<MultiSearchItem>> {
    public SearchSummaryResultevidenceDocListTypeToken() {
        // Nothing to do.
    }

}
