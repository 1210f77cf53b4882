package com.briretec.llm.assistant.main.network.model

/**
 * Only keyword is required, and every filter defaults to null. pageNo and pageSize are strings
 * that default to "1" and "10". Unlike the other fields, they are vals and stay fixed after
 * construction.
 */
class CollectionSaveSearchMsgData(
    var keyword: String,
    var publicationList: List<String>? = null,//文献子类型
    var type: List<String>? = null,// 文献类型
    var subjectList: List<String>? = null,//	学科ID列表
    var publisherNameList: List<String>? = null,//出版机构列表
    var languageList: List<String>? = null,//语言列表
    var diseaseCode: String? = null,//疾病代码
    var timeSort: String? = null,//	时间排序
    var impactFactorSort: String? = null,//影响因子排序
    var publicationStartDate: String? = null,//起始日期
    var publicationEndDate: String? = null,//结束日期
    var fullTextSearchType: List<String>? = null,// 文献来源列表
    var jcrType: List<String>? = null,// JCR 分区列表
    var impactFactorVal: Float? = null,// 最低影响因子
    var references: List<String>? = null,//文献引用列表
    var literatureType: List<String>? = null,//文献等级列表
    var researchType: List<String>? = null,//研究类型列表
    var researchMethod: List<String>? = null,// 研究方法列表
    var model: String? = null,//ModelName 里面的model
    var scene: String? = null, //ModelName 里面的scene
    val pageNo: String = "1", // 页码
    val pageSize: String = "10",
    var answerType: String? = null
)
