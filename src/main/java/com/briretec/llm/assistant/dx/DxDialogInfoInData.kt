/*
 * Request input whose four constructor values are the fields sent; the init block sets the
 * inherited API name and version.
 */
package com.briretec.llm.assistant.dx

import com.taobao.ecoupon.network.DianApiInData

internal class DxDialogInfoInData(
    val sceneType: String,
    val extensions: String?,
    val cacheKey: String? = null,
    val publishVersion: String? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.mobile.app.card.getDataSourceData"
        VERSION_2 = "1.0"
    }
}
