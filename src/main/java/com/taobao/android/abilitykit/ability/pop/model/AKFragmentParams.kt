/*
 * Reads the fragment class name and its data object from the params' "content" object.
 */
package com.taobao.android.abilitykit.ability.pop.model

import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.utils.JsonUtil

class AKFragmentParams(params: JSONObject?) : AKPopParams(params) {
    var fragmentClass: String? = null
    var data: JSONObject? = null

    init {
        val content = JsonUtil.getJSONObject(params, "content", null)
        if (content != null) {
            fragmentClass = JsonUtil.getString(content, "fragmentClass", null)
            // A missing data object becomes an empty JSONObject, and with no content both fields
            // stay null.
            data = JsonUtil.getJSONObject(content, "data", null) ?: JSONObject(0)
        }
    }
}
