/*
 * Supplies a new MtopBusiness instance each time it is invoked, acting as a no-argument factory.
 */
package com.briretec.llm.assistant.component

import com.briretec.llm.assistant.main.network.MtopBusiness

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

private object ChatImageUploadTaskMtop2 : Lambda<MtopBusiness>(0), Function0<MtopBusiness> {
    override fun invoke() = MtopBusiness()
}
