// Stand-in for mPaaS scan's multi-code result (outside scan SDK).
package com.alipay.mobile.mascanengine;

public class MultiMaScanResult {
    public MaScanResult[] maScanResults;
}
