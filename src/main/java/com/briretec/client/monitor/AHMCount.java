/*
 * Counter record whose value AHMonitor.commitCount passes to AppMonitor.Counter along with the
 * base module, point and extensions.
 */
package com.briretec.client.monitor;

public class AHMCount extends AHMBaseObj {
    public double value;

    public AHMCount(String module, String monitorPoint, double value) {
        super(module, monitorPoint);
        this.value = value;
    }

    public AHMCount setValue(double value) {
        this.value = value;
        return this;
    }
}
