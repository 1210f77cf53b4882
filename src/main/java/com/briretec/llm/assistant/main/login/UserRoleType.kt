/*
 * Maps role codes to their labels, and getValueByDesc turns a label back into its code, giving
 * DEFAULT's 0 for unknown labels.
 */
package com.briretec.llm.assistant.main.login

/**
 * @Description: 用户角色类型
 */
enum class UserRoleType(
    val value: Int,
    val desc: String
) {
    DEFAULT(0, "默认"),
    DOCTOR(1, "执业医师"),
    MEDICAL_STUDENT(2, "医学生"),
    PHARMACIST(3, "药师"),
    NURSE(4, "护士"),
    OTHER(5, "其他医疗从业者");
    companion object{
        fun getValueByDesc(desc:String):Int{
            return values().find{it.desc == desc}?.value?:DEFAULT.value
        }
    }
}
