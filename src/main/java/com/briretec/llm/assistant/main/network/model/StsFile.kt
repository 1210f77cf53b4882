/*
 * Pairs a storage key with its URL. Either one may be null.
 */
package com.briretec.llm.assistant.main.network.model

class StsFile    //文件名/唯一标识
    (val ossKey: String?, val ossUrl: String?)
