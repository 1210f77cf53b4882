package com.briretec.llm.assistant.main.network.model

/**
 * 会员权益项结构
 */
data class MemberBenefitItem(
    val vipUserBenefitLimitStyle: String,  // 开通展示样式
    val benefitDesc: String,               // 权益描述
    val benefitTitle: String,              // 标题
    val commonUserBenefitLimitStyle: String, // 未开通展示样式
    val commonUserBenefitLimitDesc: String,  // 未开通展示文案
    val vipUserBenefitLimitDesc: String,     // 开通展示文案
    val benefitIcons: List<String>? = null   // 权益图标列表
)
