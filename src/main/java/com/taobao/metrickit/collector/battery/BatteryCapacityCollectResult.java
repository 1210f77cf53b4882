/*
 * Immutable pair of a charge-counter reading and a current reading, both kept as long.
 */
package com.taobao.metrickit.collector.battery;

public class BatteryCapacityCollectResult {
    private final long chargeCounter;
    private final long currentNow;

    /**
     * Takes chargeCounter first and currentNow second; both are long, so swapped arguments compile
     * and silently mix the two values.
     */
    public BatteryCapacityCollectResult(long chargeCounter, long currentNow) {
        this.currentNow = currentNow;
        this.chargeCounter = chargeCounter;
    }

    public long getChargeCounter() {
        return chargeCounter;
    }

    public long getCurrentNow() {
        return currentNow;
    }
}
