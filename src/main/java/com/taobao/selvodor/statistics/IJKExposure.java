/*
 * Declares one boolean check through which an implementer says whether exposure tracking applies
 * to it.
 */
package com.taobao.selvodor.statistics;

public interface IJKExposure {
    /**
     * 是否需要曝光，true需要曝光
     * @return
     */
    boolean isExposureEnabled();
}
