package com.dramelor.sdk.entry;

import java.util.List;

/**
 * Answer of getHotWords: the search words most asked for.
 */
public class HotWord {
    public boolean success;
    public List<String> data;

    public boolean getSuccess() {
        return success;
    }

    public List<String> getData() {
        return data;
    }
}
