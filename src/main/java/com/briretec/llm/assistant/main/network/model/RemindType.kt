/*
 * Lists the known remind and configuration kinds, from login and authentication reminders to page
 * logos and question prompts. Each constant carries a value string and a Chinese description.
 */
package com.briretec.llm.assistant.main.network.model

/**
 * In every constant, value repeats the constant's own name, so looking a constant up by its name
 * or by its value finds the same entry; desc is only a readable label.
 */
enum class RemindType(val value: String, val desc: String) {
    /**
     * 用户登录提醒
     */
    USER_LOGIN_REMIND("USER_LOGIN_REMIND", "用户登录提醒"),

    /**
     * 用户提交认证信息提醒
     */
    USER_UPLOAD_AUTH_REMIND("USER_UPLOAD_AUTH_REMIND", "用户提交认证信息提醒"),

    /**
     * 侧边栏认证送vip提醒
     */
    SEND_VIP_BY_AUTH_REMIND("SEND_VIP_BY_AUTH_REMIND", "侧边栏认证送vip提醒"),

    /**
     * 大家都在问模块配置问题
     */
    EVERYONE_ASKING_MODULE("EVERYONE_ASKING_MODULE", "大家都在问模块配置问题"),

    /**
     * 公共配置
     */
    COMMON_CONFIG("COMMON_CONFIG", "公共配置"),

    /**
     * 用户身份配置
     */
    USER_ROLE_CONFIG("USER_ROLE_CONFIG", "用户身份配置"),

    /**
     * 问答页遮罩文案配置
     */
    QUESTION_MASH_REMIND("QUESTION_MASH_REMIND", "问答页遮罩文案配置"),

    /**
     * Vip提醒
     */
    SEND_VIP_POP_REMIND("SEND_VIP_POP_REMIND", "Vip提醒"),

    /**
     * 权益提醒文案
     */
    BENEFIT_QUESTION_MASH_REMIND("BENEFIT_QUESTION_MASH_REMIND", "权益提醒文案"),

    /**
     * 首页LOGO
     */
    JOURNAL_HERO_IMAGE("JOURNAL_HERO_IMAGE", "首页LOGO"),

    /**
     * QA和频道LOGO
     */
    JOURNAL_QA_DISPLAY("JOURNAL_QA_DISPLAY", "QA和频道LOGO"),

    /**
     * 首页蒙层推荐问题
     */
    MAIN_PAGE_QUESTION_REMIND("MAIN_PAGE_QUESTION_REMIND", "首页蒙层推荐问题");

}
