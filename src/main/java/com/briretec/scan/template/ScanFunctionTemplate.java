/*
 * Declares three hooks: a style flag, a data setup step and a layout resource id.
 */
package com.briretec.scan.template;

import androidx.annotation.LayoutRes;

public interface ScanFunctionTemplate {
    boolean useSelfStyle();
    void initializeSelfData();
    @LayoutRes
    int offerSelfLayoutId();
}
