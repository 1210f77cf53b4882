package com.briretec.llm.assistant.main.share

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The row of share buttons that ShareUtils.bindShareView puts under an answer. Screenshots find it by its
 * class name to leave it out.
 */
class ShareView(context: Context) : FrameLayout(context) {

    private val recyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun bindData(items: List<ShareMenuItem>): ShareView = apply {
        recyclerView.adapter = ShareAdapter(items.toMutableList()) { it.action() }
    }

    /** Replaces a row bound to the same parent before. */
    fun bindView(parent: ViewGroup): ShareView = apply {
        (0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<ShareView>().forEach { parent.removeView(it) }
        parent.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
