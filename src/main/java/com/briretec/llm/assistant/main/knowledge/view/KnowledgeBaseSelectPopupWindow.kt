/*
 * A full-width popup lists knowledge base names and slides up into place above an anchor view. The
 * constructor inflates the layout, wires the outer tap to dismiss and the new-entry button to its
 * callback, adds a shadow to the container and caps the list at half the screen height. show fills
 * the adapter, places the popup above the anchor and animates the container in. A tap on an item
 * first updates the adapter's highlighted position and then reports the index to
 * onSelectPositionMethod.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.briretec.client.view.MaxHeightRecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenHeight
import com.briretec.llm.assistant.shadow.ShadowDrawable
import com.chad.library.adapter4.BaseQuickAdapter
import com.nineoldandroids.animation.ObjectAnimator
import com.taobao.selvodor.utils.Utils

/**
 * selectPosition is passed to the adapter as its starting position, and -1 is the default when
 * none is given.
 */
class KnowledgeBaseSelectPopupWindow(
    val context: Context,
    val aboveView: View,
    val onSelectPositionMethod: ((position: Int) -> Unit)? = null,
    val onNewKnowledgeMethod: (() -> Unit)? = null,
    val selectPosition: Int = -1
) : PopupWindow() {

    private val container: View
    /**
     * Although the adapter is lazy, it is first read at the end of init, so it is built during
     * construction.
     */
    private val mAdapter: KnowledgeListAdapter by lazy {
        KnowledgeListAdapter(mutableListOf(), selectPosition).apply {
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener<String> {
                override fun onClick(adapter: BaseQuickAdapter<String, *>, view: View, position: Int) {
                    // The adapter is told about the position before the outer callback runs, and
                    // the popup stays open after the pick.
                    this@apply.handleSelectPosition(position)
                    onSelectPositionMethod?.invoke(position)
                }
            })
        }
    }

    init {
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 动画样式
        this.animationStyle = R.style.ModelSelectPopupWindowAnimation
        // 允许窗口超出屏幕边界
        this.isClippingEnabled = false
        // 设置popupWindow后,不会响应返回事件,不可获焦
        this.isFocusable = false
        // 对父View布局的压缩，弹出新的布局
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        // 窗口模式
        inputMethodMode = INPUT_METHOD_NEEDED

        // The layout is inflated with a null root, so the layout_ attributes on its root element
        // are not applied.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_knowledge_base_select, null)
        // 动态的背景遮罩和部分View容器
        contentView.findViewById<View>(R.id.cl_all_lay).click {
            dismiss()
        }
        contentView.findViewById<View>(R.id.tv_new_knowledge_base).click {
            // Only the callback runs here, and the popup is not dismissed.
            onNewKnowledgeMethod?.invoke()
        }
        container = contentView.findViewById(R.id.cl_knowledge_base)
        // The color is looked up by name at runtime. When it is missing the id is 0 and -1 is
        // used, which as an ARGB int is opaque white.
        val colorId = context.resources.getIdentifier("token_bg_elevated", "color", context.packageName)
        ShadowDrawable.setShadowDrawable(
            container,
            if (colorId != 0) context.resources.getColor(colorId) else -1,
            6.dp2px(),
            Color.parseColor("#17000000"),
            3.dp2px(),
            0,
            0
        )

        // 知识库列表
        val rvKnowledgeList = contentView.findViewById<MaxHeightRecyclerView>(R.id.rv_knowledge_list)
        rvKnowledgeList.setMaxHeight(getScreenHeight() / 2)
        rvKnowledgeList.layoutManager = LinearLayoutManager(rvKnowledgeList.context)
        rvKnowledgeList.adapter = mAdapter
    }

    fun show(list: List<String>) {
        // A call made while the popup is already showing is ignored, including its new list.
        if (isShowing) return
        mAdapter.submitList(list)
        val sizeContainer = Utils.getViewSize(container)
        val sizeParent = Utils.getViewSize(aboveView)
        // A negative y offset lifts the popup from below the anchor to above it. For example, with
        // a 300px container, a 120px anchor and 9dp equal to 27px, the offset is -447.
        showAsDropDown(aboveView, 0, -sizeContainer[1] - sizeParent[1] - 9.dp2px())
        // The container starts shifted down by its own height and slides to its resting place over
        // 200 ms.
        ObjectAnimator.ofFloat(container, "translationY", sizeContainer[1].toFloat(), 0f).apply {
            setDuration(200L)
            start()
        }
    }

}
