/*
 * Page layout config request carrying a type and scene; its init sets the search page layout API
 * name and version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ScreenLayoutConfigInData(
    val type: String,
    val scene: String,
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.page.layout.config"
        VERSION_2 = "1.0"
    }
}
