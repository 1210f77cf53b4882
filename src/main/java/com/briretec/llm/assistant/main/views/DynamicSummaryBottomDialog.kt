/*
 * Shows a bottom-anchored dialog with a title and scrollable body text in which the given keywords
 * are highlighted. The dialog is built lazily on the first show(), and its build callback wires up
 * the views. A check posted until after layout decides whether the more-content arrow appears and
 * stores the hidden overflow in differHeight. The scroll listener then reads that value to hide
 * the arrow once the rest of the text has scrolled into view. View.setOnScrollChangeListener needs
 * API 23, which the class-level requirement covers.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.text.method.ScrollingMovementMethod
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.views.base.BaseDialog

/**
 *     desc   : 摘要底部弹窗实现，注意版本兼容
 */
@RequiresApi(Build.VERSION_CODES.M)
class DynamicSummaryBottomDialog(
    val mContext: Context,
    val fm: FragmentManager,
    val title: String,
    val content: String,
    keywords: List<String>
) {

    /**
     * Pixels of text below the visible area. It stays 0 when everything fits, so the scroll
     * listener then always hides the arrow.
     */
    private var differHeight = 0
    private var ivTagHasMore: ImageView? = null
    // TextView 高度控制，用以控制是否出现下箭头
    private val textViewMinHeight = 450
    /**
     * Pixel limits for the body; only content taller than the maximum makes the arrow appear.
     */
    private val textViewMaxHeight = 1300

    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_dynamic_summary_bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialog, view ->
                view ?: return@setBuildMethod

                ivTagHasMore = view.findViewById(R.id.iv_tag_has_more)
                val ivClose = view.findViewById<View>(R.id.iv_close)
                // Here dialog is the callback's argument, not the lazy property.
                ivClose.click { dialog?.dismiss() }
                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = title

                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                tvContent.minHeight = textViewMinHeight
                tvContent.maxHeight = textViewMaxHeight
                tvContent.isVerticalScrollBarEnabled = true
                tvContent.movementMethod = ScrollingMovementMethod.getInstance()
                // The colour is looked up by resource name at runtime, so if no color resource has
                // that name, getColor receives id 0 and throws.
                tvContent.text = TextHeightLight.matcherSearchTitle(
                    content,
                    keywords,
                    ContextCompat.getColor(
                        tvContent.context,
                        tvContent.context.resources.getIdentifier(
                            "token_text_primary",
                            "color",
                            tvContent.context.packageName
                        )
                    ),
                    true,
                    true
                )
                // 比较 TextView 内容是否可以展开，然后判断是否出现下箭头
                tvContent.post {
                    // This runs in post because the TextView has no layout until it has been
                    // measured. Example: text 1800 px tall gives differHeight 500, so the arrow
                    // shows until the body has scrolled 500 px.
                    val textHeight = tvContent.layout.height
                    if (textHeight > textViewMaxHeight) {
                        ivTagHasMore?.visibility = View.VISIBLE
                        differHeight = textHeight - textViewMaxHeight
                    } else {
                        ivTagHasMore?.visibility = View.GONE
                    }
                }

                // 为 TextView 设置滚动监听
                tvContent.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY < differHeight) {
                        // While scrollY is still short of the hidden remainder, part of the text
                        // remains below, so the arrow stays.
                        ivTagHasMore?.visibility = View.VISIBLE
                    } else {
                        ivTagHasMore?.visibility = View.GONE
                    }
                }
            }
    }

    fun show() {
        dialog.show()
    }

}
