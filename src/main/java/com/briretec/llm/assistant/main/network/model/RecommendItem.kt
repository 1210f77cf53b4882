/*
 * Recommendation entry from the network, with a keyword derived from its type.
 */
package com.briretec.llm.assistant.main.network.model

data class RecommendItem(
    var type: String? = null, // questionnaire 问卷推荐，其它都为文章推荐
    var title: String? = null, // 标题
    var subTypeList: List<String>? = null, // 关键词
    var iconUrl: String? = null, // icon
    var router: String? = null, // 跳转链接
    var diseaseTag: Int? = null, // 1 代表疑似患疾病
    // 直出卡片
    val img: String? = null,
    val imgHeightRatio: Float? = null,
    var globalTraceId: String? = null,
) {

    /**
     * Questionnaire items use their title, and any other type uses the first subTypeList entry, or
     * null if that list is null or empty; for example, a non-questionnaire item with ["cold",
     * "flu"] gives "cold".
     */
    val keyword: String?
        get() {
            return if (type == "questionnaire") {
                this.title
            } else {
                this.subTypeList?.firstOrNull()
            }
        }
}
