/*
 * Function object that builds a new MtopBusiness on each invocation rather than returning a shared
 * instance.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopBusiness

internal object MtopBusinessProvider : ()-> MtopBusiness{
    override fun invoke(): MtopBusiness {
        return MtopBusiness()
    }

}
