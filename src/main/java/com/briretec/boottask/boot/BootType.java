/*
 * Defines four boot kinds; isColdBoot is true only for COLD_NORMAL and COLD_THIRD.
 */
package com.briretec.boottask.boot;

public enum  BootType {
    COLD_NORMAL, COLD_THIRD, WARM_NORMAL, WARM_THIRD;
    public boolean isColdBoot() {
        return this.ordinal() == COLD_THIRD.ordinal() || this.ordinal() == COLD_NORMAL.ordinal();
    }
}
