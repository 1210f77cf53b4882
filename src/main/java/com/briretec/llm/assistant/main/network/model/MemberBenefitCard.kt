package com.briretec.llm.assistant.main.network.model

/**
 * 会员权益卡片数据结构
 */
data class MemberBenefitCard(
    val packageCycle: String? = null,      // 会员周期
    val discountAmount: String? = null,    // 折扣金额
    val headTag: String? = null,           // 头部标签
    val packageId: String? = null,         // 套餐ID
    val packagePayPrice: String? = null,   // 支付价格
    val packageShowPrice: String? = null,  // 显示价格
    val packageName: String? = null        // 套餐名称
)
