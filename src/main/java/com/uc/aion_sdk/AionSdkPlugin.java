/*
 * Exposes the Flutter method channel "aion_sdk/aion_channel". Through it, Dart code records,
 * removes or clears the version string stored per business name in the shared
 * RunningBundleVersionManager singleton. The channel is created and bound in onAttachedToEngine
 * and unbound in onDetachedFromEngine, so calls are handled only between those two.
 */
package com.uc.aion_sdk;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class AionSdkPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  /**
   * These are the method names the Dart side must send; any other name is answered with
   * notImplemented.
   */
  static final String ADD_RUNNING_VERSION_KEY = "ADD_RUNNING_VERSION";
  static final String REMOVE_RUNNING_VERSION_KEY = "REMOVE_RUNNING_VERSION";
  static final String REMOVE_ALL_VERSION_KEY = "REMOVE_ALL_VERSION";

  static final String BIZ_NAME = "bizName";
  static final String VERSION = "version";

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "aion_sdk/aion_channel");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals(ADD_RUNNING_VERSION_KEY)) {
      // Arguments are read by key from the call's argument map. A missing key comes back as null
      // and is passed on unchanged.
      final String bizNameArg = call.argument(BIZ_NAME);
      final String versionArg = call.argument(VERSION);
      RunningBundleVersionManager.getInstance().addRunningVersion(bizNameArg, versionArg);
      // Success carries no value, so the Dart future completes with null.
      result.success(null);
    } else if (call.method.equals(REMOVE_RUNNING_VERSION_KEY)) {
      final String bizNameArg = call.argument(BIZ_NAME);
      RunningBundleVersionManager.getInstance().removeRunningVersion(bizNameArg);
      result.success(null);
    } else if(call.method.equals(REMOVE_ALL_VERSION_KEY)) {
      RunningBundleVersionManager.getInstance().removeAllVersion();
      result.success(null);
    }
    else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the handler is cleared here; the channel field keeps its reference until the next
    // attach replaces it.
    channel.setMethodCallHandler(null);
  }
}
