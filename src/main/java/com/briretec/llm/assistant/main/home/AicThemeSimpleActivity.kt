/*
 * Runs an IconFont playground in which two seek bars set the preview container size and the glyph
 * size in dp, and tapping the preview opens a dialog for a hex code point. currentUnicode is the
 * shared state: applyUnicode renders it, updateUnicodeHint shows it, and the dialog replaces it
 * only after validation. Slider progress maps to dp as minDp plus progress.
 */
package com.briretec.llm.assistant.main.home

import android.app.AlertDialog
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity

/**
 * 公共控件 Demo：直接展示 IconFont 自定义视图
 */
@Route(path = "/main/aic_theme_simple")
class AicThemeSimpleActivity : SimpleBaseActivity<AicThemeSimpleViewModel>() {

  /**
   * Hex code point without prefix, stored lowercase after an edit; the hint displays it uppercase.
   */
  private var currentUnicode: String = "e62e"
  /**
   * Both sliders span 8 to 80 dp, so progress 0 means 8 dp and progress 72 means 80 dp.
   */
  private val minDp = 8
  private val maxDp = 80
  private val defaultContainerDp = 30
  private val defaultFontDp = 20

  override fun getViewModelClass(): Class<AicThemeSimpleViewModel> =
    AicThemeSimpleViewModel::class.java

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_aic_theme_simple)
    showActionBar("公共控件 Demo")
    setupIconFontPlayground()
  }

  private fun setupIconFontPlayground() {
    val iconPreview = findViewById<IconFont>(R.id.icon_preview)
    val previewContainer = findViewById<FrameLayout>(R.id.icon_preview_container)
    val tvUnicodeHint = findViewById<TextView>(R.id.tv_unicode_hint)
    val tvContainerSize = findViewById<TextView>(R.id.tv_container_size)
    val tvFontSize = findViewById<TextView>(R.id.tv_font_size)
    val seekBarContainer = findViewById<SeekBar>(R.id.seekbar_container_size)
    val seekBarFont = findViewById<SeekBar>(R.id.seekbar_font_size)
    val viewRefBox = findViewById<View>(R.id.view_ref_box)
    val tvRefBoxLabel = findViewById<TextView>(R.id.tv_ref_box_label)

    // 滑杆 max = (maxDp - minDp)，progress = currentDp - minDp
    seekBarContainer.max = maxDp - minDp
    // Progress is set before the listeners are attached, so these starting values (30 and 20 dp)
    // fire no onProgressChanged. The container, font and labels keep their layout values until a
    // slider moves.
    seekBarContainer.progress = defaultContainerDp - minDp
    seekBarFont.max = maxDp - minDp
    seekBarFont.progress = defaultFontDp - minDp

    // 初始字形
    applyUnicode(iconPreview, currentUnicode)
    updateUnicodeHint(tvUnicodeHint)

    // 点字符区域：弹出 Unicode 输入框
    previewContainer.setOnClickListener { showUnicodeInputDialog(iconPreview, tvUnicodeHint) }
    iconPreview.setOnClickListener { showUnicodeInputDialog(iconPreview, tvUnicodeHint) }

    seekBarContainer.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // For example, progress 22 gives 30 dp. The same pixel value is used for width and height,
        // so the container stays square.
        val dp = minDp + progress
        tvContainerSize.text = "$dp dp"
        val px = dpToPx(dp)
        val lp = previewContainer.layoutParams
        lp.width = px
        lp.height = px
        // Reassigning the params requests a new layout; changing lp fields alone would not be
        // applied.
        previewContainer.layoutParams = lp
      }
      override fun onStartTrackingTouch(seekBar: SeekBar) {}
      override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })

    seekBarFont.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val dp = minDp + progress
        tvFontSize.text = "$dp dp"
        // 直接修改字号，像改 EditText 一样即时生效
        iconPreview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat())
        // 同步参考虚线框到当前字号
        val refPx = dpToPx(dp)
        val lp = viewRefBox.layoutParams
        lp.width = refPx
        lp.height = refPx
        viewRefBox.layoutParams = lp
        tvRefBoxLabel.text = "参考 $dp dp"
      }
      override fun onStartTrackingTouch(seekBar: SeekBar) {}
      override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })
  }

  /**
   * The fraction is truncated: 30 dp at density 2.75 is 82.5, which becomes 82 px.
   */
  private fun dpToPx(dp: Int): Int {
    return TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    ).toInt()
  }

  private fun applyUnicode(iconFont: IconFont, hex: String) {
    // Failures from bad hex (NumberFormatException) or an out-of-range code point are swallowed,
    // so the previous glyph stays shown.
    runCatching {
      val codePoint = hex.toInt(16)
      // Code points above 0xFFFF produce a surrogate pair, so supplementary-plane glyphs still
      // build a valid String.
      val chars = Character.toChars(codePoint)
      iconFont.text = String(chars)
    }
  }

  private fun showUnicodeInputDialog(iconPreview: IconFont, tvHint: TextView) {
    val et = EditText(this).apply {
      hint = "例如: e62e"
      setText(currentUnicode)
      // Places the cursor after the prefilled code so the user can append or delete at once.
      setSelection(text.length)
      setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(12))
    }
    val container = FrameLayout(this).apply {
      setPadding(dpToPx(8), 0, dpToPx(8), 0)
      addView(et)
    }
    // Each prefix is removed once in this order, so "U+E62E" becomes "E62E" and is stored as
    // "e62e".
    AlertDialog.Builder(this)
      .setTitle("输入 Unicode")
      .setMessage("输入 iconfont 的 Unicode 编码（不含前缀）")
      .setView(container)
      .setPositiveButton("确定") { _, _ ->
        val input = et.text.toString().trim()
          .removePrefix("U+").removePrefix("u+")
          .removePrefix("0x").removePrefix("0X")
          .removePrefix("\\u")
        // Only non-empty hex of a valid code point is accepted; anything else closes the dialog
        // without changing the current code or hint.
        if (input.isNotEmpty() && runCatching { Character.toChars(input.toInt(16)) }.isSuccess) {
          // Lowercase storage keeps the dialog's prefilled text consistent, whatever case the user
          // typed.
          currentUnicode = input.lowercase()
          applyUnicode(iconPreview, currentUnicode)
          updateUnicodeHint(tvHint)
        }
      }
      .setNegativeButton("取消", null)
      .show()
  }

  /**
   * Renders currentUnicode with a U+ prefix, so it must be called after every change to that
   * field.
   */
  private fun updateUnicodeHint(tvHint: TextView) {
    tvHint.text = "U+${currentUnicode.uppercase()} · 点击图标切换"
  }
}
