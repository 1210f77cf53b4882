/*
 * Shows a more-actions icon glyph and opens a popup menu anchored to it. showPopMenu hides the
 * soft keyboard and decides once, from the button's position on screen, whether the menu opens
 * below or above it. Its build callback draws the shadow, points the arrow at the button's centre
 * and binds the items through a MoteMenuAdapter. The popup is shown from a posted block, and
 * tapping an enabled item dismisses it before onMenuClick gets the position and item.
 */
package com.briretec.llm.assistant.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getScreenHeight
import com.briretec.llm.assistant.main.utils.getScreenWidth
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.shadow.ShadowDrawable

/**
 * 更多点击按钮
 */
class MoreMenu @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {


    /**
     * Gets the adapter position and item of a tapped entry; only enabled items reach it, after the
     * popup is dismissed.
     */
    var onMenuClick: ((idx: Int, item: MenuData) -> Unit)? = null

    init {
        // If the font asset fails to load, the exception is swallowed and the default typeface
        // stays.
        try {
            typeface = Typeface.createFromAsset(context.assets, "font/ah_aic_iconfont.ttf")
        } catch (e: Exception) {
        }
        text = context.getString(R.string.ah_aic_iconfont_more_action)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        setTextColor(context.resources.getColor(R.color.ah_aic_color_text_primary))
    }

    /**
     * 间接计算more按钮到屏幕右边的距离
     */
    internal fun getCenterOffedScreenRight(): Int {
        val rect = Rect()
        this.getGlobalVisibleRect(rect)
        val screenWidth = getScreenWidth()
        // Distance from the button's centre to the screen's right edge: with a 1080 px screen and
        // visible bounds 980..1040, 1080 - 1040 + 60 / 2 = 70.
        return screenWidth - rect.right + (rect.right - rect.left) / 2
    }

    /**
     * 判断这个view大概处于outsets的上方还是下方
     */
    private fun isShowDown(): Boolean {
        val rect = Rect()
        this.getGlobalVisibleRect(rect)
        // Opens downward when the visible bottom is above 60% of the screen height, e.g. below
        // 1200 on a 2000 px screen.
        return rect.bottom < 0.6f * getScreenHeight()
    }

    private fun measureItemHeight(): Int {
        val it = LayoutInflater.from(context).inflate(R.layout.ah_aic_more_menu_item, null, false)
        // measure(0, 0) uses an unspecified spec on both axes, so this is the row's natural
        // height, used to estimate the list height before the popup is laid out.
        it.measure(0, 0)
        return it.measuredHeight
    }

    /**
     * 展示更多菜单弹框
     */
    fun showPopMenu(menuItems: List<MenuData>) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            this.getWindowToken(), 0
        )

        // Evaluated once, so the arrow direction in the build callback and the offset in post
        // agree.
        val isShowDown = isShowDown()
        val popWindow = BasePopupWindow(context, R.layout.ah_aic_more_menu)
        popWindow.setAnimationStyle(R.style.PopupAlphaAnimation)
        popWindow.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        popWindow.isOutsideTouchable = false
        popWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popWindow.setBuildMethod { _, contentView ->
            val shadowColor =
                ContextCompat.getColor(popWindow.context, R.color.token_bg_elevated_anti)
            //设置阴影
            ShadowDrawable.setShadowDrawable(
                contentView.findViewById(R.id.cl_menu_shadow),
                shadowColor,
                8.dp2px(),
                ContextCompat.getColor(popWindow.context, R.color.token_shadow),
                6.dp2px(),
                // x 方向偏移0
                0,
                // y 方向偏移0
                0,
            )

            //小三角形调整show方向，向上/向下
            contentView.findViewById<ImageView>(R.id.iv_arrow).apply {
                // Subtracting half the arrow's layout width makes the arrow's centre, rather than
                // its end, sit at the button's centre distance from the right.
                val endMargin = this@MoreMenu.getCenterOffedScreenRight() - layoutParams.width / 2
                (layoutParams as ConstraintLayout.LayoutParams).setMarginEnd(
                    endMargin
                )

                // Down pins the arrow to the popup's top pointing up; otherwise it is pinned to
                // the bottom pointing down, with the opposite constraint UNSET so only one
                // vertical anchor applies.
                if (isShowDown) {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.topToTop =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    (layoutParams as? ConstraintLayout.LayoutParams)?.bottomToBottom =
                        ConstraintLayout.LayoutParams.UNSET
                    setImageResource(R.drawable.ah_aic_white_pop_menu_arrow_up)
                } else {
                    (layoutParams as? ConstraintLayout.LayoutParams)?.topToTop =
                        ConstraintLayout.LayoutParams.UNSET
                    (layoutParams as? ConstraintLayout.LayoutParams)?.bottomToBottom =
                        ConstraintLayout.LayoutParams.PARENT_ID
                    setImageResource(R.drawable.ah_aic_white_pop_menu_arrow_down)
                }
                setColorFilter(shadowColor, PorterDuff.Mode.SRC_IN)
            }


            //list 列表数据展示
            contentView.findViewById<RecyclerView>(R.id.rv_list).apply {
                val list = this
                val mAdapter = MoteMenuAdapter(menuItems)
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    val menuItem = adapter.getItem(position)
                    // Null or disabled items are ignored and the popup stays open.
                    if (menuItem != null && menuItem.enable) {
                        popWindow.dismiss()
                        onMenuClick?.invoke(position, menuItem)
                    }
                }
                list.adapter = mAdapter
                list.layoutManager = LinearLayoutManager(list.context)
            }
        }

        // Posted so height and padding come from a finished layout.
        post {
            val offsetY = if (isShowDown) {
                // 下方其实是paddingBottom的问题
                (paddingBottom - 4.dp2px()) * -1
            } else {
                // Upward case: button height minus (paddingTop - 4dp), plus
                // popWindow.measuredHeight, plus one row per item, all negated. E.g. height 60,
                // padding term 0, measuredHeight 20 and three 40 px rows give -(60 + 20 + 120) =
                // -200.
                val bottomPadding = paddingTop - 4.dp2px()
                val bottomRemainHeight = (height - bottomPadding) + popWindow.measuredHeight
                (bottomRemainHeight + measureItemHeight() * menuItems.size) * -1
            }
            popWindow.showOffset(this@MoreMenu, 0, offsetY)
        }
    }

}
