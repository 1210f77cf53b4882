/*
 * Shows a bottom sheet with one text field, used to name a new knowledge base, rename one, or
 * confirm a deletion. Callers set it up through the constructor and the chained setters, then call
 * show(). The BaseDialog is built lazily on that first show: its build callback finds the views,
 * stores them in the lateinit fields and wires the handlers. A text watcher keeps the confirm
 * button and clear icon in step with whether the field is blank. On confirm, the name (or an empty
 * string for a delete) goes to the sure callback with the dialog, which stays open for the
 * callback to dismiss.
 */
package com.briretec.llm.assistant.main.knowledge.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.showSoftInput
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.base.BaseDialog

class CreateOrRenameOrDeleteKnowledgeBaseBottomDialog(
    val context: Context,
    val title: String,
    val dialogType: DialogType,
    val deleteTip: String = "确认删除所选知识库吗？",
    val content: String = "",
    val fm: FragmentManager
) {

    private lateinit var edtKnowledgeBase: EditText
    private lateinit var ivKnowledgeClose: ImageView
    private lateinit var llKnowledgeBase: LinearLayout
    private lateinit var tvSure: TextView
    /**
     * The lateinit view fields are only assigned inside this build callback, so nothing may touch
     * them before show() has built the dialog.
     */
    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.lay_ah_aic_new_or_rename_or_delete__bottom_dialog)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialog: Dialog?, view: View? ->
                view?.apply {
                    findViewById<TextView>(R.id.tv_title).text = title
                    val cancel = findViewById<View>(R.id.tv_cancel)
                    // Cancel closes the dialog itself before notifying the caller, unlike confirm.
                    cancel.click {
                        dialog?.dismiss()
                        mCancelMethod?.invoke()
                    }

                    tvSure = findViewById(R.id.tv_sure)
                    tvSure.click {
                        // The field is read only at click time; by then the build callback below
                        // has assigned it.
                        val name = edtKnowledgeBase.text.toString()

                        // A create or rename with an empty or whitespace-only name only shows a
                        // toast and never reaches the callback. This also covers a create opened
                        // with no content: no text is set then, so the watcher never runs and the
                        // button keeps its layout state.
                        if (dialogType != DialogType.TYPE_DELETE && name.isBlank()) {
                            toast("请输入命名 20字之内不包含特殊字符")
                        } else {
                            when (dialogType) {
                                DialogType.TYPE_CREATE -> {
                                    mSureMethod?.invoke(name, dialog)
                                }

                                DialogType.TYPE_RENAME -> {
                                    mSureMethod?.invoke(name, dialog)
                                }

                                else -> { //删除的情况
                                    // A delete ignores the field, which only shows the prompt
                                    // text, and passes an empty name.
                                    mSureMethod?.invoke("", dialog)
                                }
                            }
                        }
                    }
                    ivKnowledgeClose = findViewById(R.id.iv_knowledge_close)
                    // Clearing the text fires the watcher, which hides this icon and disables
                    // confirm.
                    ivKnowledgeClose.click {
                        edtKnowledgeBase.setText("")
                    }

                    llKnowledgeBase = findViewById(R.id.ll_knowledge_base)

                    edtKnowledgeBase = findViewById<EditText>(R.id.edt_knowledge_base).apply {

                        addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(
                                s: CharSequence?, start: Int, count: Int, after: Int
                            ) {
                            }

                            override fun onTextChanged(
                                s: CharSequence?, start: Int, before: Int, count: Int
                            ) {

                            }

                            override fun afterTextChanged(s: Editable?) {
                                // Check the edit text itself: the lateinit field is not assigned yet during setup
                                if (this@apply.text.toString().isBlank()) {
                                    // ivKnowledgeClose and tvSure are assigned above, before this
                                    // watcher is attached, so they are ready when setText below
                                    // fires it.
                                    ivKnowledgeClose.isVisible = false
                                    tvSure.isEnabled = false
                                    tvSure.alpha = 0.6f
                                } else {
                                    ivKnowledgeClose.isVisible = true
                                    tvSure.alpha = 1f
                                    tvSure.isEnabled = true
                                }
                            }
                        })

                        // The watcher is attached before any setText here, so the starting content
                        // already sets the button and icon state.
                        if (dialogType == DialogType.TYPE_CREATE || dialogType == DialogType.TYPE_RENAME) {
                            if (content.isNotBlank()) {
                                setText(content)
                                setSelection(content.length)
                                selectAll()
                            }
                            requestFocus()
                            showSoftInput()
                            // Editing is capped at 20 characters. A longer preset content is not
                            // cut, since the filter is set after setText.
                            filters = arrayOf(InputFilter.LengthFilter(20))

                            inputType = InputType.TYPE_CLASS_TEXT
                            gravity = Gravity.LEFT
                            llKnowledgeBase.setBackgroundResource(R.drawable.ah_aic_shape_stroke888_corner6)


                        } else {
                            // The delete prompt is shown in the same field, made read-only by
                            // TYPE_NULL.
                            filters = arrayOf(InputFilter.LengthFilter(50))
                            setText(deleteTip)
                            inputType = InputType.TYPE_NULL
                            // This must come after setText: the non-blank prompt makes the watcher
                            // show the clear icon, so it is hidden again here.
                            ivKnowledgeClose.isVisible = false
                            gravity = Gravity.CENTER or Gravity.CENTER
                            llKnowledgeBase.setBackgroundColor(Color.WHITE)


                        }

                    }
                }
            }

    }


    /**
     * Both callbacks are read only when a button is clicked, so they can be set before or after
     * show(). If they are unset, clicks do nothing beyond the cancel dismiss.
     */
    private var mSureMethod: ((contentStr: String, dialog: Dialog?) -> Unit)? = null
    private var mCancelMethod: (() -> Unit)? = null

    /**
     * Returns this dialog so the setters and show() can be chained.
     */
    fun setSureMethod(sureMethod: ((contentStr: String, dialog: Dialog?) -> Unit)) =
        apply { mSureMethod = sureMethod }

    fun setCancelMethod(cancelMethod: (() -> Unit)) = apply { mCancelMethod = cancelMethod }


    enum class DialogType {
        TYPE_CREATE, TYPE_RENAME, TYPE_DELETE
    }


    /**
     * The first call builds the dialog through the lazy property.
     */
    fun show() {
        dialog.show()
    }
}
