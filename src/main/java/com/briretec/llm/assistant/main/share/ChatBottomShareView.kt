/*
 * Bottom panel that inflates a layout holding a horizontal list of share entries and a close icon,
 * and draws a rounded, shadowed background around itself. Callers pass entries through bindData to
 * a ShareAdapter. A tap on an entry runs that entry's own action. A tap on the close icon runs
 * whichever callback setCancelClick last stored. setItemState enables or dims every entry at once
 * through the adapter.
 */
package com.briretec.llm.assistant.main.share

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.shadow.ShadowDrawable

class ChatBottomShareView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class ShareItemState {
        ENABLE_CLICK,
        NO_ENABLE_CLICK,
    }

    /**
     * Starts with an empty list until bindData is called; the click lambda simply runs the tapped
     * item's action.
     */
    private val mShareAdapter: ShareAdapter by lazy {
        ShareAdapter(ArrayList()) {
            it.action.invoke()
        }
    }
    /**
     * Stays null until setCancelClick is called, so taps on the close icon do nothing before then.
     */
    private var mCancelAction: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_chat_share_bottom, this, true)

        val rcShare = findViewById<RecyclerView>(R.id.rv_share)

        rcShare.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        rcShare.adapter = mShareAdapter
        // 绑定事件
        val closeIv = findViewById<View>(R.id.iv_close)
        closeIv.expandTouchView(15.dp2px())
        closeIv.click {
            mCancelAction?.invoke()
        }

        refreshShadow()
    }

    fun bindData(list: MutableList<ShareMenuItem>) {
        mShareAdapter.submitList(list)
    }

    /**
     * Colors are read from resources on each call, so calling this again applies whatever values
     * the resources resolve to at that time.
     */
    fun refreshShadow() {
        ShadowDrawable.setShadowDrawable(
            this@ChatBottomShareView,
            ContextCompat.getColor(context, R.color.token_bg_elevated_anti),
            14f.dp2px(),
            14f.dp2px(),
            0f,
            0f,
            ContextCompat.getColor(context, R.color.token_shadow),
            6.dp2px(),
            2
        )
    }

    fun setCancelClick(action: () -> Unit) {
        mCancelAction = action
    }

    /**
     * Any state other than ENABLE_CLICK disables every entry.
     */
    fun setItemState(state: ShareItemState) {
        if (state == ShareItemState.ENABLE_CLICK) {
            mShareAdapter.setState(true)
        } else {
            mShareAdapter.setState(false)
        }
    }
}
