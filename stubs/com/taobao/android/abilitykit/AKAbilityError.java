// Stand-in for AbilityKit's ability error (outside SDK): a code and a message.
package com.taobao.android.abilitykit;

public class AKAbilityError {
    public final int code;
    public final String msg;

    public AKAbilityError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
