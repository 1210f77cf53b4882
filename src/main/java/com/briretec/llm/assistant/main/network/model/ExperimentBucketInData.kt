/*
 * Request asking for the experiment buckets of one page, with the API name and version set in
 * init.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ExperimentBucketInData(
    val pageId: String
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.experiment.bucket"
        VERSION_2 = "1.0"
    }
}
