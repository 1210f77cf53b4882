/*
 * Shows a dialog for editing the WebView debug header settings kept by WebViewDebugHeaderConfig: a
 * switch, a host pattern list and a variable list of name/value header rows. show loads the stored
 * snapshot into the views through bindSnapshot, and Reset rebinds the same views from the config
 * defaults. Save runs readSnapshot, which checks the fields and builds a Snapshot, or marks the
 * first bad field and returns null. The dialog closes only after the config saves successfully.
 * The row container is the only record of the headers until Save reads it back.
 */
package com.briretec.inspect.debug

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig
import com.briretec.flutter.api.webview.WebViewDebugHeaderConfig.Snapshot
import com.briretec.llm.assistant.R
import java.util.Locale

object WebViewDebugHeaderDialog {
    @JvmStatic
    fun show(context: Context?) {
        // A null context returns without showing anything.
        val activity = context ?: return
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_webview_debug_headers, null, false)
        val enabledSwitch = view.findViewById<SwitchCompat>(R.id.switch_webview_header_enabled)
        val hostsInput = view.findViewById<EditText>(R.id.et_webview_header_hosts)
        val rows = view.findViewById<LinearLayout>(R.id.layout_webview_header_rows)
        val addButton = view.findViewById<Button>(R.id.btn_add_webview_header)

        bindSnapshot(activity, WebViewDebugHeaderConfig.load(activity), enabledSwitch, hostsInput, rows)
        addButton.setOnClickListener {
            // Caps the editor at 20 header rows. Reset and the initial bind add rows without this
            // check.
            if (rows.childCount >= 20) {
                showToast(activity, activity.getString(
                    R.string.webview_debug_header_too_many,
                    20
                ))
                return@setOnClickListener
            }
            addHeaderRow(activity, rows, "", "")
        }

        // The buttons get null listeners here and real ones in the show listener. Overriding a
        // button's click listener after show keeps the dialog open, so validation errors stay
        // visible; only a successful save calls dismiss.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.webview_debug_header_title)
            .setView(view)
            .setNegativeButton(R.string.webview_debug_header_cancel, null)
            .setNeutralButton(R.string.webview_debug_header_reset, null)
            .setPositiveButton(R.string.webview_debug_header_save, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener {
                bindSnapshot(activity, WebViewDebugHeaderConfig.defaults(), enabledSwitch, hostsInput, rows)
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val snapshot = readSnapshot(activity, enabledSwitch, hostsInput, rows) ?: return@setOnClickListener
                if (!WebViewDebugHeaderConfig.save(activity, snapshot)) {
                    showToast(activity, activity.getString(R.string.webview_debug_header_save_failed))
                    return@setOnClickListener
                }
                showToast(activity, activity.getString(R.string.webview_debug_header_saved))
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun bindSnapshot(
        context: Context,
        snapshot: Snapshot,
        enabledSwitch: SwitchCompat,
        hostsInput: EditText,
        rows: LinearLayout
    ) {
        enabledSwitch.isChecked = snapshot.isEnabled
        hostsInput.error = null
        // Hosts are joined with ", ", which parseHostPatterns splits again, so a loaded list
        // survives an unchanged save.
        hostsInput.setText(TextUtils.join(", ", snapshot.hostPatterns))
        // Clears the old rows before binding, so Reset replaces the rows rather than appending to
        // them.
        rows.removeAllViews()
        // An empty header map still gets one editable row with a preset name and an empty value.
        if (snapshot.headers.isEmpty()) {
            addHeaderRow(context, rows, "x-fc-gray-flag", "")
            return
        }
        snapshot.headers.forEach { (name, value) -> addHeaderRow(context, rows, name, value) }
    }

    private fun readSnapshot(
        context: Context,
        enabledSwitch: SwitchCompat,
        hostsInput: EditText,
        rows: LinearLayout
    ): Snapshot? {
        // Checks run in order: host presence, host count (at most 20), and each host pattern. The
        // first failure puts the error on the hosts field and aborts.
        val hostPatterns = parseHostPatterns(hostsInput.text?.toString())
        if (hostPatterns.isEmpty()) {
            hostsInput.error = context.getString(R.string.webview_debug_header_host_required)
            hostsInput.requestFocus()
            return null
        }
        if (hostPatterns.size > 20) {
            hostsInput.error = context.getString(R.string.webview_debug_header_host_invalid)
            hostsInput.requestFocus()
            return null
        }
        hostPatterns.forEach { pattern ->
            if (!WebViewDebugHeaderConfig.isValidHostPattern(pattern)) {
                hostsInput.error = context.getString(R.string.webview_debug_header_host_invalid)
                hostsInput.requestFocus()
                return null
            }
        }
        hostsInput.error = null
        val headers = linkedMapOf<String, String>()
        val normalizedNames = hashSetOf<String>()
        // Rows are read in on-screen order, and the linked map keeps that order. For example, rows
        // (A,1), (empty,empty) and (B,empty) give {A=1}.
        for (index in 0 until rows.childCount) {
            val row = rows.getChildAt(index)
            val nameInput = row.findViewById<EditText>(R.id.et_webview_header_name)
            val valueInput = row.findViewById<EditText>(R.id.et_webview_header_value)
            nameInput.error = null
            valueInput.error = null
            val name = nameInput.text.toString().trim()
            val value = valueInput.text.toString().trim()
            if (name.isEmpty() && value.isEmpty()) {
                continue
            }
            // Rows without a value are ignored
            if (value.isEmpty()) {
                continue
            }
            if (name.isEmpty()) {
                nameInput.error = context.getString(R.string.webview_debug_header_name_required)
                nameInput.requestFocus()
                return null
            }
            if (!WebViewDebugHeaderConfig.isValidHeaderName(name)) {
                nameInput.error = context.getString(R.string.webview_debug_header_name_invalid)
                nameInput.requestFocus()
                return null
            }
            if (!WebViewDebugHeaderConfig.isValidHeaderValue(value)) {
                valueInput.error = context.getString(R.string.webview_debug_header_value_invalid)
                valueInput.requestFocus()
                return null
            }
            // Duplicates are found case-insensitively with a fixed locale, so "X-Test" and
            // "x-test" clash. The first spelling is the one kept in headers.
            if (!normalizedNames.add(name.lowercase(Locale.US))) {
                nameInput.error = context.getString(R.string.webview_debug_header_duplicate)
                nameInput.requestFocus()
                return null
            }
            headers[name] = value
        }

        // Enabling the feature with no usable header row is refused. A disabled config may be
        // saved with no headers.
        if (enabledSwitch.isChecked && headers.isEmpty()) {
            showToast(context, context.getString(R.string.webview_debug_header_enabled_empty))
            return null
        }
        // create may still reject the collected values with IllegalArgumentException. That shows
        // the save-failed toast instead of crashing.
        return try {
            WebViewDebugHeaderConfig.create(enabledSwitch.isChecked, hostPatterns, headers)
        } catch (error: IllegalArgumentException) {
            showToast(context, context.getString(R.string.webview_debug_header_save_failed))
            null
        }
    }

    private fun addHeaderRow(context: Context, rows: LinearLayout, name: String, value: String) {
        // Inflating with the parent but not attaching gives the row the LinearLayout's layout
        // params before it is added.
        val row = LayoutInflater.from(context)
            .inflate(R.layout.item_webview_debug_header, rows, false)
        val nameInput = row.findViewById<EditText>(R.id.et_webview_header_name)
        val valueInput = row.findViewById<EditText>(R.id.et_webview_header_value)
        nameInput.setText(name)
        valueInput.setText(value)
        row.findViewById<View>(R.id.btn_remove_webview_header).setOnClickListener {
            rows.removeView(row)
            // Removing the last row adds a fresh default row, so the list never becomes empty.
            if (rows.childCount == 0) {
                addHeaderRow(context, rows, "x-fc-gray-flag", "")
            }
        }
        rows.addView(row)
    }

    private fun parseHostPatterns(raw: String?): List<String> {
        val result = mutableListOf<String>()
        // Splits on any run of commas or whitespace. For example, " a.com, b.com  c.com" gives
        // [a.com, b.com, c.com]. The empty leading piece is dropped, and null input gives an empty
        // list.
        raw?.split(Regex("[,\\s]+"))?.forEach { item ->
            val value = item.trim()
            if (value.isNotEmpty()) {
                result.add(value)
            }
        }
        return result
    }

    private fun showToast(context: Context, message: String) {
        // Uses the application context, so the toast does not hold a reference to the dialog's
        // context.
        Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
    }
}
