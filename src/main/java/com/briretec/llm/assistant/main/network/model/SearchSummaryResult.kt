/*
 * Carries one search-summary response: the summary text, links from summary sentences to
 * documents, billing and quota flags, account type, remarks and several document lists. Every
 * property is a nullable or defaulted var, so an instance can be built with no arguments and
 * filled in later, and equality and copy come from the data class.
 */
package com.briretec.llm.assistant.main.network.model

/**
 * relationMap keys are sentence indexes stored as strings, so a lookup must use "7", not 7, and a
 * missing key gives null from get. The defaults describe a free account with unlimited uses that
 * still needs deduction.
 */
data class SearchSummaryResult(
        var summaryNum: String? = null,
        var content: String? = null,
        /**
         * 每一句摘要和docList下的index映射关系， key:摘要句的index, value:关联doc的index, 例如"relationMap": {"7": 3,"9": 4}，表示摘要的第7句和docList下的第3个文档关联，第9句之后和docList下的第4个文档关联
         */
        var relationMap: Map<String, Int>? = null,
        var deductionFailedCode: String? = null,
        // 可用次数,-1无限制
        var availableNum: Int = -1,
        // 是否是正常流程生成的摘要,true:正常流程,false:非正常流程(缓存,重试等)
        var isDeduction: Boolean = false,
        // 按次计费的摘要是否需要二次扣费,默认true,需要扣费
        var isNeedDeduction: Boolean = true,
        /**
         * ACCOUNT_TYPE_FREE(0), ACCOUNT_TYPE_PAID(1), ACCOUNT_TYPE_ILLEGAL(-1);
         */
        var accountType: Int = 0,
        /**
         * 带中文/符号的备注
         */
        var remark: String? = null,
        /**
         * 安全备注
         */
        var securityRemark: String? = null,
        /**
         * 回答有关的论文列表
         */
        var evidenceDocList: List<MultiSearchItem>? = null,
        /**
         * 相关文档总数
         */
        var relationDocCount: Int = 0,
        /**
         * 相关文档列表
         */
        var relationDocList: List<MultiSearchItem>? = null,
        /**
         * 文章列表
         */
        var docInfoList: List<MultiSearchItem>? = null,
        /**
         * 检索id
         */
        var messageId: String? = null,
        /**
         * 引用表格的标题
         */
        var tableSummaryTitleList: List<String>? = null,
        /**
         * 补充检索描述
         */
        var auxiliaryGeneration: String? = null
)
