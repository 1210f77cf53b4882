package com.briretec.scan.widget;

/**
 * What the scan page recognises; each kind names the scan engine's type.
 */
public enum ScanType {
    SCAN_MA("MA");

    private final String bqcScanType;

    ScanType(String bqcScanType) {
        this.bqcScanType = bqcScanType;
    }

    public String toBqcScanType() {
        return bqcScanType;
    }
}
