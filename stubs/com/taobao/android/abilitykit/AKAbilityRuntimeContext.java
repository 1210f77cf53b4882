// Stand-in for AbilityKit's runtime context (outside SDK): the context the chain runs in.
package com.taobao.android.abilitykit;

import android.content.Context;

public class AKAbilityRuntimeContext {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
