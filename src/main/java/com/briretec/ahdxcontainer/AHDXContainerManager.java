/*
 * Public entry point for the container. initialize delegates to AHDXCManagerImpl and then
 * registers the tab segment widget builder. The other two methods add or remove native view
 * builders by name in AHDXCNativeViewManager.
 */
package com.briretec.ahdxcontainer;

import android.app.Application;

import androidx.annotation.NonNull;

import com.briretec.ahdxcontainer.render.AHDXCNativeViewManager;
import com.briretec.ahdxcontainer.render.IAHDXCNativeViewBuilder;
import com.briretec.ahdxcontainer.widget.DXAHTabSegmentViewWidgetNode;
import com.briretec.dinamicX.AlihDinamicXManager;

public class AHDXContainerManager {
    public static void initialize(@NonNull Application context, DXContainerInitConfig containerInitConfig) {
        // The widget registration after this call runs on every invocation, even though the
        // delegate's setup runs only once.
        AHDXCManagerImpl.getInstance().initialize(context, containerInitConfig);
        //注册
        AlihDinamicXManager.getInstance().registerGlobalWidgetNode(8188760621295883806L, new DXAHTabSegmentViewWidgetNode.Builder());
    }

    /**
     * 注册原生构建器
     * @param viewName  业务自定义的ViewName
     * @param builder IAHDXCNativeViewBuilder 规定的native构造器
     */
    public static void registerNativeView(String viewName, IAHDXCNativeViewBuilder builder) {
        AHDXCNativeViewManager.getInstance().register(viewName, builder);
    }

    public static void unRegisterNativeView(String name) {
        AHDXCNativeViewManager.getInstance().unRegister(name);
    }
}
