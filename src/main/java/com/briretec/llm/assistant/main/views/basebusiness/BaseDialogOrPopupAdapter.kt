/*
 * Contract for dialog items: view binding and count are required, while clearing, reading and
 * restoring selections default to no-ops.
 */
package com.briretec.llm.assistant.main.views.basebusiness

import android.view.View

interface BaseDialogOrPopupAdapter {

     fun bingView(position: Int): View

     fun getItemCount(): Int

    /**
     * 重置已选择的所有数据
     */
    fun clearSelectData() {}


    fun selectData(): List<Any>? = null

    /**
     * 是否展示底部布局
     */
    fun isShowBottom() = true

    /**
     * 是否有选择过的值且没有返回
     */
    fun isHasChoice() = false

    fun setRealSelect(list: List<Any>) {}

}
