/*
 * Request for the config list call; by default it asks for one key under the AppConfig scene.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class AppConfigInData(
    val key: List<String> = listOf("qwen_asr_config"),
    val scene: String = "AppConfig",
) : DianApiInData() {

    /**
     * Sets the inherited endpoint name and version 2.0 when the request is built.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.config.list"
        VERSION_2 = "2.0"
    }

}
