// Stand-in for AbilityKit's "still running, the callback will report" result (outside SDK).
package com.taobao.android.abilitykit;

public class AKAbilityExecutingResult extends AKAbilityExecuteResult {
    public AKAbilityExecutingResult() {
        super(null);
    }
}
