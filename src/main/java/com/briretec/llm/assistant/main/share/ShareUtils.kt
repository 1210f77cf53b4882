package com.briretec.llm.assistant.main.share

import com.briretec.llm.assistant.main.network.model.ShareInfoOutData

/**
 * Each missing text field becomes an empty string. wechatShareInfo is passed through as is,
 * without a default.
 */
fun ShareInfoOutData.toShareContent(): ShareUtils.ShareContent {
    return ShareUtils.ShareContent(
        title = this.title ?: "",
        desc = this.desc ?: "",
        url = this.url ?: "",
        thumbUrl = this.thumbUrl ?: "",
        copyText = this.copyText ?: "",
        picUrl = this.picUrl ?: "",
        originUrl = this.originUrl ?: "",
        miniAppPath = this.miniAppPath ?: "",
        wechatShareInfo = this.wechatShareInfo
    )
}
