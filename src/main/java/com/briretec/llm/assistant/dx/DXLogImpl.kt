/*
 * Implements IAHDxLog by forwarding each level (error, info, debug, warn, verbose) to the matching
 * AHLog call with the same tag and message.
 */
package com.briretec.llm.assistant.dx

import com.briretec.dinamicX.api.IAHDxLog
import com.taobao.diandian.util.AHLog

class DXLogImpl : IAHDxLog {
    override fun e(tag: String?, msg: String?) {
        AHLog.Loge(tag, msg)
    }

    override fun i(tag: String?, msg: String?) {
        AHLog.Logi(tag, msg)
    }

    override fun d(tag: String?, msg: String?) {
        AHLog.Logd(tag, msg)
    }

    override fun w(tag: String?, msg: String?) {
        AHLog.Logw(tag, msg)
    }

    override fun v(tag: String?, msg: String?) {
        AHLog.Logv(tag, msg)
    }
}
