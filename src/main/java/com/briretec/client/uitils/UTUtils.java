/*
 * Adds an spm-url property built from the page's SPM segments to a property map, then reports
 * custom events or view clicks through UTHelper under the page name.
 */
package com.briretec.client.uitils;

import com.briretec.client.config.provider.UTHelper;
import com.taobao.selvodor.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class UTUtils {
    public static void appendSpmUrl(BaseActivity page, String spmC, String spmD, Map<String, String> properties){
        // Null C or D segments become "0", so with both null the value ends in ".0.0"; any
        // existing spm-url entry is overwritten.
        properties.put("spm-url", UTHelper.SPMA + "." + page.getPageSpmB() + "." + (spmC == null ? "0": spmC) + "." + (spmD == null ? "0":spmD));
    }

    public static void customEvent(BaseActivity page, String eventId, String spmC, String spmD, Map<String, String> properties){
        // A null map is replaced with a new one; a non-null map from the caller is changed in
        // place.
        if(properties == null){
            properties = new HashMap<>();
        }
        appendSpmUrl(page, spmC, spmD, properties);
        UTHelper.custom(page.getPageName(),eventId, properties);
    }

    public static void viewClick(BaseActivity page, String controlId, String spmC, String spmD, Map<String, String> properties){
        if(properties == null){
            properties = new HashMap<>();
        }
        appendSpmUrl(page, spmC, spmD, properties);
        UTHelper.viewClicked(page.getPageName(),controlId, properties);
    }
}
