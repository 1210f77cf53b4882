/*
 * Plain holder for update metadata in which every field is a nullable, mutable String, so size,
 * count, flag and time values arrive as text and must be parsed before use.
 */
package com.briretec.llm.assistant.main.network.model

class UpdatePayload(
    var remindStrategy: String? = null,
    var noticeType: String? = null,
    var channelNum: String? = null,
    var remindCount: String? = null,
    var version: String? = null,
    var batchCreateTime: String? = null,
    var size: String? = null,
    var packageUrl: String? = null,
    var isBeta: String? = null,
    var etag: String? = null,
    var httpsUrl: String? = null,
    var batchType: String? = null,
    var md5: String? = null,
    var info: String? = null
)
