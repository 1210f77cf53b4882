package com.briretec.llm.assistant.main.network.model

/**
 * Constructor defaults: no deduction made, deduction needed, account type 0 and no remark.
 */
class DrugSearchOutData(
    val drugDocVOPage : PageData<MultiSearchItem>?,
    val keyword : List<String>?,
    val availableNum : Int = 0,//可用
    val isDeduction : Boolean = false,//是否扣除次数
    val isNeedDeduction : Boolean = true,//否则用判断是否扣除次数 true, 需要扣次数
    val accountType : Int = 0,//账号权益类型 0 其它权限（包括收费） 1:体验账号
    val remark : String? = null,//accountType为1时特有,表示体验卡的名称与有效期
): BaseSearchOutData()
