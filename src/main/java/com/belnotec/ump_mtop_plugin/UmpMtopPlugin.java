/*
 * Connects the Flutter method channel ump.flutter.io/mtop to the MTOP SDK. A fetch call parses the
 * Dart argument map into SendMtopParams, then builds and starts a business request whose
 * MtopListener answers the channel result; if parsing or building fails, it answers with a code -1
 * error map instead. An uploadImage call queues a file upload and answers with the returned string
 * or a channel error. Any other method name is reported as not implemented.
 */
package com.belnotec.ump_mtop_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.efs.sdk.base.core.common.d;
import com.taobao.tao.remotebusiness.MtopBusiness;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.upload.DefaultFileUploadListener;
import mtopsdk.mtop.upload.FileUploadMgr;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UmpMtopPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Set in onAttachedToEngine and passed to the request sender on each fetch call.
   */
  public Context appContext;
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    appContext = flutterPluginBinding.getApplicationContext();
    // The channel name has to match the one the Dart side opens, or calls never reach this
    // handler.
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "ump.flutter.io/mtop");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    if (call.method.equals("fetch")) {
      Map data = call.<Map>argument("data");
      // Wrapping the argument map in a JSONObject lets the opt calls below fill in defaults for
      // absent keys.
      JSONObject parrams = new JSONObject(data);

      d mtopSender = new d(appContext, parrams, new FlutterMtopResponseHandler(result));
      SendMtopParams sendParams;
      try {
        sendParams = new SendMtopParams();
        // api is the only required key: getString throws JSONException when it is absent, which
        // leads to the parseParams failed reply.
        sendParams.api = parrams.getString("api");
        // Defaults when keys are absent: version "*", needEcode false, needSession true with
        // AutoLoginAndManualLogin, wuaFlag -1, dataType originaljson, method GET, instanceName
        // INNER.
        sendParams.v = parrams.optString("v", "*");
        sendParams.needEcode = parrams.optBoolean("needEcode", false);
        // needLogin and timeout are read but not used
        parrams.optBoolean("needLogin", false);
        sendParams.needSession = parrams.optBoolean("needSession", true);
        sendParams.sessionOption = parrams.optString("sessionOption", "AutoLoginAndManualLogin");
        sendParams.wuaFlag = parrams.optInt("wuaFlag", -1);
        parrams.optInt("timeout", 500);
        sendParams.dataType = parrams.optString("dataType", "originaljson");
        sendParams.userAgent = parrams.optString("userAgent");
        sendParams.method = parrams.optString("method", "GET");
        JSONObject dataJson = parrams.optJSONObject("data");
        if (dataJson != null) {
          Iterator<String> keys = dataJson.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            Object value = dataJson.get(key);
            // sendParams.data receives every value as text, so a nested object becomes its JSON
            // string.
            sendParams.data.put(key, value.toString());
            // nested objects and arrays stay as JSON, other values become strings
            if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
              // dataJson is the object stored inside parrams, so turning scalars such as 5 or true
              // into "5" and "true" also changes the parrams already handed to mtopSender.
              dataJson.put(key, value.toString());
            }
          }
        }
        JSONObject extHeadersJson = parrams.optJSONObject("extHeaders");
        if (extHeadersJson != null) {
          Iterator<String> keys = extHeadersJson.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            String value = extHeadersJson.getString(key);
            // Non-string values have already been turned into text by getString; an entry is
            // dropped if its key or value is empty.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
              sendParams.extHeaders.put(key, value);
            }
          }
        }
        JSONObject extQueriesJson = parrams.optJSONObject("extQueries");
        if (extQueriesJson != null) {
          Iterator<String> keys = extQueriesJson.keys();
          while (keys.hasNext()) {
            String key = keys.next();
            // Uses the same text conversion and empty-entry filtering as extHeaders.
            String value = extQueriesJson.getString(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
              sendParams.extQueries.put(key, value);
            }
          }
        }
        sendParams.instanceName = parrams.optString("instanceName", "INNER");
      } catch (JSONException e) {
        // Any JSONException, including a missing api, is logged with the full parameters and then
        // leads to the error reply below rather than an exception thrown back to Flutter.
        TBSdkLog.e("SendMtopParams", "parseParams error, param=" + parrams.toString(), e);
        sendParams = null;
      }

      // Both replies below go through this object, cast to FlutterMtopResponseHandler.
      Object responseHandler = mtopSender.b;
      // A parse failure replies with code -1 and null header and statistics maps, so Dart sees
      // those keys with null values.
      if (sendParams == null) {
        ((FlutterMtopResponseHandler) (IMtopResponseHandler) responseHandler).onError("-1", null, null, "parseParams failed!");
      } else {
        // Failures while building or starting the request are caught so Dart still receives a code
        // -1 reply that carries the exception message.
        try {
          MtopBusiness business = mtopSender.buildMtopBusiness(d.buildMtopRequest(sendParams), sendParams);
          // The listener is registered before startRequest so that callbacks for this request
          // reach the channel result.
          business.registerListener(new MtopListener((IMtopResponseHandler) responseHandler));
          business.startRequest();
        } catch (Exception e) {
          ((FlutterMtopResponseHandler) (IMtopResponseHandler) responseHandler).onError("-1", null, null, e.getMessage());
        }
      }

    } else if (call.method.equals("uploadImage")) {
      String imagePath = call.<String>argument("imagePath");

      // Only onFinish and onError answer the channel; onProgress and onStart just run the default
      // behaviour.
      DefaultFileUploadListener listener = new DefaultFileUploadListener() {
        @Override
        public void onProgress(int totalProgress) {
          super.onProgress(totalProgress);
        }

        @Override
        public void onFinish(UploadFileInfo fileInfo, String retString) {
          super.onFinish(fileInfo, retString);
          final HashMap<String, String> ret = new HashMap<>();
          // Dart receives the raw retString under the key succeedUrl.
          ret.put("succeedUrl", retString);

          // As in MtopListener, the reply is posted to the main looper because upload callbacks
          // may run off the platform thread.
          new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
              result.success(ret);
            }
          });
        }

        @Override
        public void onStart() {
          super.onStart();
        }

        @Override
        public void onError(String code, String msg, String retString) {
          super.onError(code, msg, retString);
          new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
              // The upload's code, message and retString become the code, message and details of
              // the PlatformException raised in Dart.
              result.error(code, msg, retString);
            }
          });
        }
      };

      UploadFileInfo fileInfo = new UploadFileInfo();
      fileInfo.setFilePath(imagePath);
      fileInfo.setBizCode("tmallscanlogo");

      FileUploadMgr.getInstance().addTask(fileInfo, listener, true);

    } else {
      // Dart sees this as a MissingPluginException.
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the call handler is cleared; channel and appContext keep their references until the
    // plugin is attached again.
    channel.setMethodCallHandler(null);
  }
}
