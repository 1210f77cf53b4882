// Stand-in for AbilityKit's ability builder (outside SDK): makes one ability per execution.
package com.taobao.android.abilitykit;

public interface AKIBuilderAbility {
    AKBaseAbility build(Object flag);
}
