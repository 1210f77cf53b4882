// Stand-in for the Phenix image loader (outside image SDK): images are not loaded here.
package com.taobao.phenix.intf;

import android.content.Context;

public class Phenix {
    private static final Phenix INSTANCE = new Phenix();

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        return this;
    }

    public PhenixCreator load(String url) {
        return new PhenixCreator(url);
    }
}
