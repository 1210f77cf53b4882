package com.taobao.alijk.model;

/**
 * A scanned trace code kept in the scan history.
 */
public class ScanCodeHistoryItem {
    public String code;
    public String name;
}
