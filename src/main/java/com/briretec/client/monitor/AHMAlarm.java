/*
 * Alarm record for AHMonitor.commitFail and commitSuccess: it adds an error code and message to
 * the module, monitor point and extensions held by AHMBaseObj, and its setters return this for
 * chaining.
 */
package com.briretec.client.monitor;

public class AHMAlarm extends AHMBaseObj {
    public String errorCode;
    public String errorMsg;
    public AHMAlarm(String module, String monitorPoint) {
        super(module, monitorPoint);
    }

    public AHMAlarm setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }
    public AHMAlarm setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public AHMAlarm(String module, String monitorPoint, String errorCode, String errorMsg) {
        super(module, monitorPoint);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
