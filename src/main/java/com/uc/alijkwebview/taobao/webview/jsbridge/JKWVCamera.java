package com.uc.alijkwebview.taobao.webview.jsbridge;

import android.taobao.windvane.jsbridge.api.WVCamera;

/**
 * "WVCamera" bridge object, the one "SelvodorBase.takePhoto" and "SelvodorBase.uploadImage" lead
 * to: WindVane's camera plugin; the app's own camera (UploadWVCamera) builds on it.
 */
public class JKWVCamera extends WVCamera {
}
