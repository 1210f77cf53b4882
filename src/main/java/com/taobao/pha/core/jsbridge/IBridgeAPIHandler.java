/*
 * Contract for a JS bridge API implementation, which receives the namespace, method and JSON
 * arguments and answers through a success-or-failure callback.
 */
package com.taobao.pha.core.jsbridge;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.pha.core.controller.AppController;

public interface IBridgeAPIHandler {
  void executeHandler(@NonNull AppController controller, JSBridgeContext.IJSBridgeTarget target,
      @NonNull String ns, @NonNull String method, @NonNull JSONObject data,
      @NonNull IDataCallback<JSONObject, String> iDataCallback);
  
  /**
   * Handlers report JSON on success or a message on failure.
   */
  interface IDataCallback<TSuccess, TFail> {
    void onSuccess(TSuccess responseData);
  
    void onFail(TFail errorMessage);
  }
}
