/*
 * Four optional drug classification levels, each defaulting to null when absent.
 */
package com.briretec.llm.assistant.main.network.model

class DrugClassifyLevelData(
    val level1:String? = null,//一级分类
    val level2:String? = null,//二级分类
    val level3:String? = null,//三级分类
    val level4:String? = null,//四级分类
)
