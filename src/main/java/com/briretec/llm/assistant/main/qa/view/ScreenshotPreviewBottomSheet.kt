/*
 * Shows a screenshot bitmap in a bottom sheet dialog with a close button. The bitmap is kept in a
 * field that newInstance or setScreenshot fills. onViewCreated draws it once the views exist, and
 * setScreenshot draws it immediately if the view already exists, so either call order ends with
 * the image shown.
 */
package com.briretec.llm.assistant.main.qa.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ScreenshotPreviewBottomSheet : BottomSheetDialogFragment() {
  private lateinit var ivScreenshot: ImageView
  private lateinit var ivClose: View
  private var screenshotBitmap: Bitmap? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The style must be set here, before the dialog is built, for BottomSheetDialogStyle to apply.
    setStyle(STYLE_NORMAL, R.style.BottomSheetDialogStyle)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // The inflater is cloned with ThemeManager's wrapped context so that theme attributes in the
    // layout resolve against that theme.
    val wrapThemedContext = ThemeManager.wrapThemedContext(inflater.context)
    val wrappedInflater = inflater.cloneInContext(wrapThemedContext)

    val view = wrappedInflater.inflate(
      R.layout.layout_screenshot_preview_bottom_sheet,
      container, false
    )
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    ivScreenshot = view.findViewById(R.id.iv_screenshot)
    ivClose = view.findViewById(R.id.iv_close)

    // With no bitmap yet, the image stays empty until setScreenshot supplies one.
    screenshotBitmap?.let { bitmap ->
      bitmap.width
      bitmap.height

      ivScreenshot.setImageBitmap(bitmap)
      ivScreenshot.post {
        ivScreenshot.width
        ivScreenshot.height
        ivScreenshot.drawable.toString()
      }
    }


    // Tapping the close view dismisses the whole sheet.
    ivClose.click {
      dismiss()
    }
  }

  fun setScreenshot(bitmap: Bitmap) {
    this.screenshotBitmap = bitmap
    // Before onViewCreated the ImageView is unassigned and reading it would throw, so only the
    // field is stored and onViewCreated draws it later.
    if (::ivScreenshot.isInitialized) {
      ivScreenshot.setImageBitmap(bitmap)
    }
  }

  companion object {
    private const val KEY_BITMAP = "screenshot_bitmap"

    /**
     * The field is set directly on a fresh instance because the fragment is created through its
     * no-argument constructor.
     */
    fun newInstance(bitmap: Bitmap): ScreenshotPreviewBottomSheet {
      val bottomSheet = ScreenshotPreviewBottomSheet()
      bottomSheet.screenshotBitmap = bitmap
      return bottomSheet
    }
  }
}
