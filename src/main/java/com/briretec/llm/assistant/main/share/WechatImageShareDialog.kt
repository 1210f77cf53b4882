/*
 * Shows a near-full-height bottom dialog with the image held in ShareBitmapHolder, either as one
 * picture or as a vertical stack of segments inside a scroll view, plus a close button and a
 * go-to-WeChat button. onCreate sets the layout, sizes the window and then wires the views,
 * reading the holder at that point, so the holder must be filled before show(). dismiss() drops
 * the image references afterwards.
 */
package com.briretec.llm.assistant.main.share

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click

class WechatImageShareDialog(
    context: Context,
    private val onGoToWechatClick: () -> Unit
) : Dialog(context) {
    
    companion object {
        fun create(
            context: Context,
            onGoToWechatClick: () -> Unit
        ): WechatImageShareDialog {
            return WechatImageShareDialog(context, onGoToWechatClick)
        }
    }
    
    /**
     * Both calls sit in init because the no-title feature must be requested before setContentView,
     * which runs later in onCreate; the transparent window lets the layout's own background show.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 设置透明背景，使用自定义布局的背景色
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
    
    private fun initViews() {
        val ivScreenshot = findViewById<ImageView>(R.id.iv_screenshot)
        val svScreenshot = findViewById<ScrollView>(R.id.sv_screenshot)
        
        val segmentList = ShareBitmapHolder.segmentList
        val bitmap = ShareBitmapHolder.bitmap
        
        // Segment mode needs more than one segment; a single segment or a null list falls back to
        // bitmap, and if that is null too the image view is left empty.
        if (segmentList != null && segmentList.size > 1) {
            // 分段展示：隐藏单图，显示纵向多图容器
            ivScreenshot?.visibility = View.GONE
            
            // 创建纵向容器
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            
            // A ScrollView takes only one direct child, so earlier content is cleared before the
            // new container is added.
            svScreenshot?.removeAllViews()
            svScreenshot?.addView(container)
            
            // 循环添加每段图片
            segmentList.forEach { segment ->
                val imageView = ImageView(context).apply {
                    // 图片宽度占满，高度自适应
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // With a full-width, wrap-content view, adjustViewBounds lets the height
                    // follow each bitmap's ratio, and FIT_START pins the image to the top.
                    adjustViewBounds = true // 保持图片比例
                    scaleType = ImageView.ScaleType.FIT_START
                    setImageBitmap(segment)
                }
                container.addView(imageView)
            }
        } else if (bitmap != null) {
            // 单图模式（兼容旧逻辑或未分段）
            ivScreenshot?.setImageBitmap(bitmap)
        }
        
        // 关闭按钮点击事件
        findViewById<View>(R.id.iv_close)?.apply {
            click { dismiss() }
        }
        
        // "前往微信"按钮点击事件
        findViewById<View>(R.id.btnGoToWechat)?.setOnClickListener {
            onGoToWechatClick()
            dismiss() 
        }
    }
    
    private fun setupWindow() {
        val displayMetrics = context.resources.displayMetrics
        val screenHeight = DisplayMetrics.getheightPixels(displayMetrics)
        // 留出一定的顶部空间，例如 20dp
        val height = screenHeight - (20 * displayMetrics.density).toInt()
        
        window?.apply {
            // 设置宽度为屏幕宽度，高度为计算后的高度
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
            )
            setGravity(Gravity.BOTTOM)
            // 设置进出场动画
            setWindowAnimations(R.style.BottomDialogAnimation)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // 主动解开引用，防止内存泄漏
        findViewById<ImageView>(R.id.iv_screenshot)?.setImageBitmap(null)
        // Only the segment container is emptied; its image views are dropped, but the container
        // itself stays in the scroll view.
        findViewById<ScrollView>(R.id.sv_screenshot)?.let { scrollView ->
            if (scrollView.childCount > 0) {
                val child = scrollView.getChildAt(0)
                if (child is LinearLayout) {
                    child.removeAllViews()
                }
            }
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wechat_image_share)
        setupWindow()
        // initViews looks up views in the layout set by setContentView, so it must run after it.
        initViews()
    }
}
