package com.briretec.scan.engine;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

/**
 * setZoom is meant for a worker thread and setTorch for the main thread; implementations and
 * callers follow these annotations.
 */
public interface IEngineGestures {
    /**
     * 设置将要扫描的帧缩放倍数
     *
     * @param scale 放大倍数
     */
    @WorkerThread
    void setZoom(final int scale);

    /**
     * 闪光灯开关
     *
     * @param flashLightSwitch 开关
     */
    @MainThread
    void setTorch(final boolean flashLightSwitch);

    /**
     * 闪光灯是否点开了
     *
     * @return true打开，false关闭
     */
    boolean isTorchOn();
}
