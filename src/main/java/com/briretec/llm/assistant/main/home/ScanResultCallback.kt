/*
 * Handles barcode scan outcomes for DrawerMineFragment. Failures are logged and shown. Decoded
 * text is offered in turn to the patch updater, then the debug-page opener, and finally the
 * fragment's exchange logic.
 */
package com.briretec.llm.assistant.main.home

import android.text.TextUtils
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.xupdate.hotpatch.PatchUpdater
import com.briretec.scan.BarcodeScanCallback
import com.alipay.mobile.mascanengine.MaScanResult
import com.taobao.diandian.util.AHLog

internal class ScanResultCallback(
  fragment: DrawerMineFragment,
) : BarcodeScanCallback {
  private val fragment: DrawerMineFragment = fragment

  @Override
  override fun fail(code: Int, message: String) {
    AHLog.Logw("ParserHelper", "scan result fail")
    // Blank failure messages are logged but not shown as a toast.
    if (message.isNotBlank()) {
      toast(message)
    }
  }

  @Override
  override fun scanResult(result: MaScanResult) {
    if (TextUtils.isEmpty(result.text)) {
      toast("无法识别的二维码")
      return
    }
    // A handler that claims the text returns true and ends the chain, so this order decides
    // precedence.
    if (PatchUpdater.receivePathByQRCode(result.text)) return
    // requireActivity throws if the fragment is no longer attached when the result arrives.
    val activity = fragment.requireActivity()
    if (fragment.openDxDebugPage(activity, result.text)) return
    // Exceptions from exchangeScanResult are logged instead of propagating out of this callback.
    try {
      fragment.exchangeScanResult(result.text)
    } catch (e: Exception) {
      loge("safeCall", e)
    }
  }
}
