// Stand-in for mPaaS scan's code result (outside scan SDK): the decoded text and its code type.
package com.alipay.mobile.mascanengine;

public class MaScanResult {
    public String text;
    public String type;
    public android.graphics.Rect rect;
}
