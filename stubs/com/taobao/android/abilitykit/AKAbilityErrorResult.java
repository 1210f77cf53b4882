// Stand-in for AbilityKit's error result (outside SDK).
package com.taobao.android.abilitykit;

public class AKAbilityErrorResult extends AKAbilityExecuteResult {
    private final AKAbilityError error;

    public AKAbilityErrorResult(AKAbilityError error, boolean interrupt) {
        super(null);
        this.error = error;
    }

    public AKAbilityError getError() {
        return error;
    }
}
