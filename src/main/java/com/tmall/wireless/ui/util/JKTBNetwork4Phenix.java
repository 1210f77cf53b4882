package com.tmall.wireless.ui.util;

import android.content.Context;

import com.taobao.phenix.compat.TBNetwork4Phenix;

/**
 * Sets up the network loader Phenix fetches images with (JKPhenixInitializer.initPhenix).
 */
public class JKTBNetwork4Phenix {

    public static void setupHttpLoader(Context context) {
        TBNetwork4Phenix.setupHttpLoader(context);
    }
}
