// Stand-in for Phenix's initializer base (outside SDK).
package com.taobao.phenix.compat;

import android.app.Application;

import java.util.HashMap;

public abstract class PhenixInitializer {
    public abstract void init(Application context, HashMap<String, Object> configMap);
}
