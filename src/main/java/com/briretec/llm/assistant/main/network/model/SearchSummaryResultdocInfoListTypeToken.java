/*
 * Captures List<MultiSearchItem> as a runtime Type, keeping the element type that erasure would
 * drop.
 */
package com.briretec.llm.assistant.main.network.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SearchSummaryResultdocInfoListTypeToken extends TypeToken<List<MultiSearchItem>> {
    public SearchSummaryResultdocInfoListTypeToken() {
        // Nothing to do.
    }

}
