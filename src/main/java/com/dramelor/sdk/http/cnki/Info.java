/*
 * Groups the base, contact and control parts of an account record into one serializable object.
 * Each part is a separate reference that stays null until it is set.
 */
package com.dramelor.sdk.http.cnki;

import java.io.Serializable;

public class Info implements Serializable {

    public BaseInfo BaseInfo;
    public ComInfo ComInfo;
    public CtrlInfo CtrlInfo;

    public BaseInfo getBaseInfo() {
        return BaseInfo;
    }

    public ComInfo getComInfo() {
        return ComInfo;
    }

    public CtrlInfo getCtrlInfo() {
        return CtrlInfo;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the
     * assignment would only change the parameter.
     */
    public void setBaseInfo(BaseInfo BaseInfo) {
        this.BaseInfo = BaseInfo;
    }

    public void setComInfo(ComInfo ComInfo) {
        this.ComInfo = ComInfo;
    }

    public void setCtrlInfo(CtrlInfo CtrlInfo) {
        this.CtrlInfo = CtrlInfo;
    }
}
