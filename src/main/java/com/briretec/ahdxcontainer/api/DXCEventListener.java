/*
 * Callback base class for the container's lifecycle: protocol parsing, refresh, request success or
 * error, layout begin and end, engine initialization, and cache loading and writing. Every method
 * is empty, so a subclass overrides only the hooks it needs and ignores the rest. Both engine
 * hooks receive the same parsed AHDXContainerModule.
 */
package com.briretec.ahdxcontainer.api;

import com.alibaba.fastjson.JSONObject;
import com.briretec.ahdxcontainer.bean.AHDXContainerModule;

public abstract class DXCEventListener {

    //dxc模块开始解析动态协议
    public void beginParseDinamicProtocol(String status, JSONObject jsonObject) {
    }

    //刷新时回调
    public void onRefresh() {
    }

    //请求成功，这里能拿到接口返回数据
    public void onRequestSuccess(String status, JSONObject data) {
    }

    //接口返回数据 但无需刷新列表时会调用这个
    @Deprecated
    public void onRefreshNoData(String msg) {
    }

    //本次请求失败，无论是接口请求还是模型组装错误
    public void onRequestError(String status, String errorMsg) {
    }

    public void ahDXCBeginLayout(String type){
    }

    public void ahDXCEndLayout(String type,int code){
    }

    public void beforeInitEngine(AHDXContainerModule module){
    }

    public void afterInitEngine(AHDXContainerModule module){
    }

    /**
     * 当缓存数据加载成功后回调
     */
    public void loadCacheSuccess(JSONObject renderInfo){
    }

    /**
     * 当写入缓存前回调
     */
    public void willWriteCache(JSONObject renderInfo){
    }
}
