/*
 * Carries two integer flags, one for fees and one for roaming, as public fields with plain
 * accessors. Both read zero when never set.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class CtrlInfo implements Serializable {

    public int IsFeeFlag;
    public int IsRoamFlag;

    public int getIsFeeFlag() {
        return IsFeeFlag;
    }

    public int getIsRoamFlag() {
        return IsRoamFlag;
    }

    public void setIsFeeFlag(int isFeeFlag) {
        IsFeeFlag = isFeeFlag;
    }

    public void setIsRoamFlag(int isRoamFlag) {
        IsRoamFlag = isRoamFlag;
    }
}
