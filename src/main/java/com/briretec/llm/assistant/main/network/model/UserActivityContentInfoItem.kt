/*
 * Activity content entry whose five fields are all nullable strings: two descriptions, a
 * highlight, an icon and a router.
 */
package com.briretec.llm.assistant.main.network.model

class UserActivityContentInfoItem(
    val NATIVE_DESCRIPTION: String? = null,
    val HIGHLIGTH_DESCRIPTION: String? = null,
    val NATIVE_DESCRIPTION_2: String? = null,
    val ICON: String? = null,
    val ROUTER: String? = null,
) {

}
