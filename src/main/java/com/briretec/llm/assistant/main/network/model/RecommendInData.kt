/*
 * Recommendation request payload asking for size items, three by default, with its endpoint set in
 * init.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class RecommendInData(
    val size: Int = 3,
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.recommend"
        VERSION_2 = "1.0"
    }
}
