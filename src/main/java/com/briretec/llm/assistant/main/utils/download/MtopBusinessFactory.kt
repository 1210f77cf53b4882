/*
 * A function object whose invoke call builds a new MtopBusiness every time.
 */
package com.briretec.llm.assistant.main.utils.download

import com.briretec.llm.assistant.main.network.MtopBusiness

internal object MtopBusinessFactory : () -> MtopBusiness {
    override fun invoke(): MtopBusiness {
        return MtopBusiness()
    }
}
