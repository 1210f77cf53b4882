/*
 * One payment option that pairs a payment platform's name and code with a pay tool's name and
 * code.
 */
package com.briretec.llm.assistant.main.network.model

import mtopsdk.mtop.domain.IMTOPDataObject
import java.io.Serializable

class PayMethodItem(
    val payTypeName: String, //支付平台名称
    val payToolCode: String, //支付工具code
    val payToolName: String, //支付工具
    val payTypeCode: String, //支付平台code
) : IMTOPDataObject, Serializable
