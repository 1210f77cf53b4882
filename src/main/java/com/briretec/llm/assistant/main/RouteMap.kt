/*
 * Collects the fixed path strings that other code refers to by constant name. A nested Web holder
 * adds a full address built from the app's web base URL. All paths start with a slash and no two
 * are equal, but some extend another: AI_ANSWER's /main/qa begins AI_ANSWER_INPUTTING and
 * AI_ANSWER_CHAT, and CHANNEL_CONTENT's /search/channel begins two more.
 */
package com.briretec.llm.assistant.main

import com.briretec.llm.assistant.main.utils.AppGlobals

/**
 * Declared as an object, so constants are read as RouteMap.NAME without an instance, and const val
 * limits each entry to a compile-time string.
 */
object RouteMap {

    /**
     * 工作台
     */
    const val MAIN = "/main/portal"

    /**
     * 查询详情
     */
    const val SEARCH_RESULT = "/main/search2"

    /**
     * 查询联想
     */
    const val SEARCH_SUGGESTION = "/search/inputing"

    /**
     * 疾病详情
     */
    const val DISEASE_DETAIL = "/disease/detail"

    /**
     * 药品详情
     */
    const val DRUG_DETAIL = "/medicine/detail"

    /**
     * 资料提纲
     */
    const val MATERIAL_OUTLINE = "/material/outline"

    /**
     * 资料详情
     */
    const val MATERIAL_DETAIL = "/material/detail"

    /**
     * 历史记录
     */
    const val HISTORY = "/history/record"

    /**
     * 收藏夹
     */
    const val COLLECTION = "/collection/record"

    /**
     * 聊天页面
     */
    const val AI_CHAT = "/main/aichat"

    /**
     * AI回答页
     */
    const val AI_ANSWER = "/main/qa"

    /**
     * AI回答页 - 输入中
     */
    const val AI_ANSWER_INPUTTING = "/main/qa/inputting"

    /**
     * AI回答页 - 聊天中
     */
    const val AI_ANSWER_CHAT = "/main/qa/chat"

    /**
     * 我的页面
     */
    const val ME = "/main/mine"

    /**
     * 通用web容器, 可透传任意url
     */
    const val UNIFIED_WEB = "/unified/web"

    /**
     * 数字人入住页面
     */
    const val SETTLE_IN = "/main/settleIn"

    /**
     * 提示框页面
     */
    const val ALERT_AUTH_SEND_VIP = "/main/alertAuthSendVip"

    /**
     * 问卷页面
     */
    const val QUESTIONNAIRE_SEND_VIP = "/main/questionnaireSendVip"

    /**
     * 主题切换页面
     */
    const val THEME = "/main/theme"

    /**
     * 主题切换页面 精简版
     */
    const val AIC_THEME_SIMPLE = "/main/aic_theme_simple"

    /**
     * 分享到PPT
     */
    const val PPT_CREATION = "/ppt/creation"

    /**
     * PPT作答
     */
    const val PPT_CHAT = "/ppt/chat"

    /**
     * 自动化授权管理
     */
    const val AUTO_MANAGE = "/permission/auto_manage"

    /**
     * 设置页面
     */
    const val SETTING = "/main/setting"

    /**
     * 号池管理
     */
    const val ACCOUNT_MANAGER = "/main/account_manager"

    /**
     * 个人中心
     */
    const val PERSONAL_CENTER = "/main/personal_center"

    /**
     * Action Point 队列结果通用容器
     */
    const val DIALOG_WEB = "/unified/web_dialog"

    /**
     * Shares the /knowledge first segment with the search and folder paths below, which are
     * separate strings rather than paths under /knowledge/base.
     */
    const val KNOWLEDGE_BASE = "/knowledge/base"

    /**
     * 知识库搜索页
     */
    const val KNOWLEDGE_SEARCH = "/knowledge/search"

    /**
     * 文件夹
     */
    const val KNOWLEDGE_FOLDER = "/knowledge/folder"

    /**
     * 返回频道化首页(上层）
     */
    const val CHANNEL_CONTENT = "/search/channel"

    /**
     * 返回频道化首页(下层)
     */
    const val CHANNEL_NAVIGATION = "/search/channel/navigation"

    /**
     * 三叶砖(简版)搜索详情结果页
     */
    const val SEARCH_LEAF_DRUG_BRIEF = "/search/leaf_drug_brief"

    /**
     * 三叶砖(详版)搜索详情结果页
     */
    const val SEARCH_LEAF_DRUG = "/search/leaf_drug"

    /**
     * 频道化首页搜索联想页
     */
    const val CHANNEL_SEARCH_INPUT = "/search/channel/input"

    /**
     * 文献简报/时事文献
     */
    const val ARTICLE_CSCO = "/article/csco"

    /**
     * Only the second segment tells this apart from the other /article paths around it.
     */
    const val ARTICLE_DRAMELOR = "/article/dramelor"

    const val ARTICLE_LITERATURE = "/article/literature"

    /**
     * 指南文章
     */
    const val ARTICLE_GUIDELINE = "/article/guideline"

    /**
     * 降级文章
     */
    const val ARTICLE_READ_DOWNGRADE = "/article/readDowngrade"

    /**
     * 文章
     */
    const val ARTICLE_READ = "/article/read"

    /**
     * 疾病药品
     */
    const val SEARCH_DRUGS_DISEASES = "/search/drugs_diseases"

    /**
     * markdown 测试页面
     */
    const val MARKDOWN_TEST = "/test/markdown"

    /**
     * DX（端智能）测试页面
     */
    const val DX_DEMO = "/main/dx_demo"

    /**
     * 字体大小设置
     */
    const val FONT_SIZE = "/main/font_size"

    /**
     * 全文-表格全屏
     */
    const val TABLE_FULL = "/chat/tableFull"

    /**
     * 会员中心
     */
    const val MEMBER_CENTER = "/vip/checkoutPage"

    /**
     * 我的-会员权益卡
     */
    const val VIP_RECOGNITION = "/vip/recognition"

    /**
     * Holds a full web address rather than an in-app path; its value depends on AppGlobals at run
     * time, so it cannot be a const like the entries above.
     */
    object Web {

        /**
         * Built once, on first access to Web, by joining redeem and two query flags, each set to
         * 1, directly onto AppGlobals.webBaseUrl, so that base needs its trailing slash: base X/
         * gives X/redeem?hideTopBar=1&hideStateBar=1. A later change to webBaseUrl is not seen
         * unless this var is reassigned.
         */
        var vipRedeem = "${AppGlobals.webBaseUrl}redeem?hideTopBar=1&hideStateBar=1"
    }
}
