/*
 * Process-wide map from template name to that template's JSON text, filled by updateTemplateCache
 * and read by getDxTemplate.
 */
package com.briretec.llm.assistant.dx

import com.briretec.dinamicX.template.DXTemplateResponse
import com.briretec.llm.assistant.main.utils.toJsonString

object DxTemplateCache {

    private var dxTemplateCache: MutableMap<String, String> =
        LinkedHashMap<String, String>()

    /**
     * Returns null for a name no update has supplied.
     */
    fun getDxTemplate(name: String): String? {
        return dxTemplateCache.get(name)
    }

    fun updateTemplateCache(response: DXTemplateResponse?) {
        // Updates only add or replace: a null response, result list, templateList or name is
        // skipped, a repeated name overwrites the earlier text, and no entry is ever removed.
        if (response != null && response.result != null) {
            for (result in response.result) {
                if (result.templateList != null) {
                    for (template in result.templateList) {
                        if (template.name != null) {
                            dxTemplateCache.put(template.name, template.toJsonString())
                        }
                    }
                }
            }
        }
    }
}
