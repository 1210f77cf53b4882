/*
 * A rename dialog. A length filter caps the text field at maxCount characters, and a watcher keeps
 * the counter and the confirm button in step with every edit. The starting text is set only after
 * the watcher is added, so the counter and the button are already correct when the dialog first
 * appears. Confirm dismisses first and then passes the trimmed text to onConfirm.
 */
package com.briretec.llm.assistant.main.home

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.briretec.llm.assistant.main.R

/**
 * A centred dialog that edits one line of text (up to [maxCount] characters) and hands the
 * confirmed text to [onConfirm]. The confirm button is off while the text is blank.
 */
class InputConfirmDialog(
    context: Context,
    initialText: String,
    private val maxCount: Int,
    private val onConfirm: (CharSequence) -> Unit
) : Dialog(context) {

    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.lay_ah_aic_history_rename_dialog, null)
    private val edittext: EditText = contentView.findViewById(R.id.edt_name)

    init {
        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.tv_title).text = "重命名对话"
        val counter = contentView.findViewById<TextView>(R.id.tv_name_counter)
        val sure = contentView.findViewById<View>(R.id.tv_sure)
        // The filter also applies to setText, so an initialText longer than maxCount is cut to its
        // first maxCount characters.
        edittext.filters = arrayOf(InputFilter.LengthFilter(maxCount))
        edittext.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                counter.text = "${s?.length ?: 0}/$maxCount"
                // The check is blank, not only empty. With a maxCount of 20, two spaces show 2/20
                // and leave confirm disabled.
                sure.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        edittext.setText(initialText)
        edittext.setSelection(edittext.text.length)
        // Clearing the field goes through the watcher, which shows 0/maxCount and disables
        // confirm.
        contentView.findViewById<View>(R.id.iv_close).setOnClickListener { edittext.setText("") }
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        sure.setOnClickListener {
            dismiss()
            // Only surrounding whitespace is trimmed, and the counter had counted it. For example
            // " ab " shows 4/maxCount and hands "ab" to onConfirm.
            onConfirm(edittext.text.toString().trim())
        }
    }

    private fun showInputMethod(view: View) {
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        view.requestFocus()
    }
}
