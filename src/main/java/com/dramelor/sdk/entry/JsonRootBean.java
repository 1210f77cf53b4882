package com.dramelor.sdk.entry;

/**
 * Answer of the recommend request: its data holds the recommended articles.
 */
public class JsonRootBean {
    public Data data;

    public Data getData() {
        return data;
    }
}
