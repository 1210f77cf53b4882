// Stand-in for AbilityKit's ability callback (outside SDK): an ability reports a named branch with its result.
package com.taobao.android.abilitykit;

public interface AKIAbilityCallback {
    void callback(String type, AKAbilityExecuteResult result);
}
