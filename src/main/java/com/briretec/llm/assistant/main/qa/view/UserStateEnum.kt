/*
 * Two user states, tourist and registered, each paired with a text label.
 */
package com.briretec.llm.assistant.main.qa.view

enum class UserStateEnum(val value: String) {
    TOURIST_STATE("游客状态"),

    REGISTER_STATE("注册状态");
}
