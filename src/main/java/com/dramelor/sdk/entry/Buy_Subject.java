/*
 * Plain holder for the reply: the getters return the public fields as set, so data can be null.
 */
package com.dramelor.sdk.entry;

import java.util.List;

/**
 * Answer of the bought-subjects request.
 */
public class Buy_Subject {
    public boolean success;
    public List<Buy_Subject_Data> data;

    public boolean isSuccess() {
        return success;
    }

    public List<Buy_Subject_Data> getData() {
        return data;
    }
}
