/*
 * Tracks download speed from a steadily increasing value fed to updateSpeed, reports average and
 * instant speeds, and notifies a callback on change.
 */
package com.uc.browser.download.downloader.impl;

/**
 * 速度计算
 */
public interface ISpeedCalculator {
    public interface SpeedCallback {
        /**
         * 当速度发生变化时
         */
        void onSpeedChanged();
    }

    void reset();

    /**
     * 获取平均速度
     */
    int getAverageSpeed();

    /**
     * 获取瞬时速度
     */
    int getInstantSpeed();

    void updateSpeed(int monotoneIncreaseVal);

    void setCallback(SpeedCallback callback);
}
