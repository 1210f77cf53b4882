// Stand-in for DinamicX's event-chain runtime context (outside SDK): the card the chain was started from.
package com.taobao.android.dinamicx.eventchain;

import com.taobao.android.abilitykit.AKAbilityRuntimeContext;
import com.taobao.android.dinamicx.DXRootView;
import com.taobao.android.dinamicx.DXRuntimeContext;

public class DXUIAbilityRuntimeContext extends AKAbilityRuntimeContext {
    private final DXRuntimeContext runtimeContext;

    public DXUIAbilityRuntimeContext(DXRuntimeContext runtimeContext) {
        this.runtimeContext = runtimeContext;
        if (runtimeContext != null) {
            setContext(runtimeContext.getContext());
        }
    }

    public DXRootView getDXRootView() {
        return runtimeContext == null ? null : runtimeContext.getRootView();
    }

    public DXRuntimeContext getDXRootViewRuntimeContext() {
        return runtimeContext;
    }
}
