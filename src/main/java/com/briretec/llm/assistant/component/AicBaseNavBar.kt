/*
 * Provides an abstract navigation bar with a back button, a center slot filled by the subclass,
 * and a row of right-side buttons added at runtime. The constructor inflates the layout, reads
 * whether to show back, and calls onCreateCenterView once. The center content is therefore fixed
 * at construction, while right actions can be added, fetched by index or cleared at any time.
 */
package com.briretec.llm.assistant.component

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.briretec.llm.assistant.main.R

/**
 * 通用导航栏组件
 *
 * 功能：
 * - 显示/隐藏返回按钮（默认显示）
 * - 中间内容区域支持自定义（通过 onCreateCenterView 回调）
 * - 右侧支持添加文字按钮（addRightTextAction）和图标按钮（addRightIconAction）
 *
 * 用法：继承本类并实现 onCreateCenterView。
 *
 * 添加按钮的使用示例
 * bar.addRightTextAction("分享") { /* 点击处理 */ }
 * bar.addRightIconAction("\uD83D\uDDD1") { /* 点击处理 */ }
 */
abstract class AicBaseNavBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 返回按钮 */
    private val ivBack: ImageView

    /**
     * Holds the single view returned by onCreateCenterView.
     */
    private val flCenter: FrameLayout

    /** 右侧操作区 */
    private val llRightActions: LinearLayout

    init {
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_base_nav_bar, this, true)
        val rootView = this

        ivBack = rootView.findViewById(R.id.iv_back)
        flCenter = rootView.findViewById(R.id.fl_center)
        llRightActions = rootView.findViewById(R.id.ll_right_actions)

        // 读取 XML 属性：是否显示返回按钮
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AicBaseNavBar)
        val showBack = ta.getBoolean(R.styleable.AicBaseNavBar_navShowBack, true)
        // The attribute defaults to true, so the back button shows unless the XML sets it to
        // false.
        ta.recycle()

        ivBack.visibility = if (showBack) View.VISIBLE else View.GONE
        // By default, back finishes the host activity. When the context is not an Activity, the
        // tap does nothing. setBackClickListener replaces this behavior.
        ivBack.setOnClickListener { (context as? Activity)?.finish() }

        // 插入子类提供的中间内容
        val centerView = onCreateCenterView(flCenter)
        // onCreateCenterView runs inside the base constructor, before the subclass's own property
        // initializers. An implementation must therefore not rely on subclass fields. It is called
        // exactly once per bar.
        flCenter.addView(centerView)
    }

    // ======================== 子类需实现 ========================

    /**
     * 创建导航栏中间区域的内容 View
     * @param parent 中间容器（FrameLayout），可以获取 LayoutParams 辅助居中
     * @return 自定义内容 View
     */
    abstract fun onCreateCenterView(parent: ViewGroup): View

    // ======================== 右侧按钮 API ========================

    /**
     * 在右侧添加一个图标按钮
     * @param iconfontText 图标字符（需要对应字体内图标）
     * @param onClick 点击事件回调
     * @return IconFont 按钮实例，可用于进一步定制
     */
    fun addRightIconAction(iconfontText: String, onClick: () -> Unit): IconFont {
        val view = LayoutInflater.from(context).inflate(
            R.layout.lay_ah_aic_nav_bar_icon_action, llRightActions, false
        )
        // The layout is inflated with the row as parent but not attached, so its params are
        // LinearLayout ones. Its root must be an IconFont, or this cast throws.
        val iconFont = view as IconFont

        val params = iconFont.layoutParams as LinearLayout.LayoutParams
        // 与前一个右侧按钮之间留出间距
        if (llRightActions.childCount > 0) {
            // Only buttons after the first get a leading gap, decided by the child count at
            // insertion time. After clearRightActions, the next button starts without a gap again.
            params.marginStart = iconFont.resources.getDimensionPixelSize(R.dimen.ah_aic_6)
        }

        iconFont.setText(iconfontText)
        iconFont.setTextColor(iconFont.resources.getColor(R.color.ah_aic_color_text_primary))
        iconFont.setOnClickListener { onClick() }

        llRightActions.addView(iconFont)
        return iconFont
    }

    /**
     * 在右侧添加一个文字按钮
     * @param text 按钮文字
     * @param onClick 点击事件回调
     * @return TextView 按钮实例
     */
    fun addRightTextAction(text: String, onClick: () -> Unit): TextView {
        val textView = TextView(context)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        if (llRightActions.childCount > 0) {
            params.marginStart = textView.resources.getDimensionPixelSize(R.dimen.ah_aic_6)
        }
        textView.layoutParams = params
        textView.text = text
        textView.setTextColor(textView.resources.getColor(R.color.ah_aic_color_text_primary))
        // The single-argument setter takes scaled pixels, so this is 15 sp.
        textView.textSize = 15f
        textView.setOnClickListener { onClick() }

        llRightActions.addView(textView)
        return textView
    }

    /**
     * 清除所有右侧操作按钮
     */
    fun clearRightActions() {
        llRightActions.removeAllViews()
    }

    /**
     * 获取右侧第 index 个操作按钮的 View（用于进一步定制）
     */
    fun getRightActionView(index: Int): View? {
        // Indices follow insertion order. Negative or too-large values return null instead of
        // throwing.
        return if (index in 0 until llRightActions.childCount) {
            llRightActions.getChildAt(index)
        } else {
            null
        }
    }

    // ======================== 其他 API ========================

    /**
     * 设置返回按钮显示/隐藏
     */
    fun setBackVisible(visible: Boolean) {
        ivBack.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 设置返回按钮点击事件
     */
    fun setBackClickListener(listener: View.OnClickListener) {
        ivBack.setOnClickListener(listener)
    }

    /**
     * 设置导航栏背景色
     */
    fun setNavBackgroundColor(color: Int) {
        setBackgroundColor(color)
        // Also paints the first child, if there is one. With no child, the safe call skips it and
        // only the bar itself changes.
        getChildAt(0)?.setBackgroundColor(color)
    }

    /**
     * 清除导航栏背景色（设为透明）
     */
    fun clearNavBackground() {
        setNavBackgroundColor(Color.TRANSPARENT)
    }
}
