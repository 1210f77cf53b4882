/*
 * Package-private hook through which AHDXContainerRenderManager passes one render callback to
 * renders.
 */
package com.briretec.ahdxcontainer.render;

import com.briretec.ahdxcontainer.api.DXCardRenderCallback;

/**
 * @hide from doc 这是Container内部对渲染器进行公共控制的接口，容器外部不可见
 */
interface IRenderCallbackSetter {

    void setRenderCallback(DXCardRenderCallback callback);
}
