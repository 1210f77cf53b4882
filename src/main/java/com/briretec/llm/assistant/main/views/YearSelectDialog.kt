/*
 * Shows a bottom dialog with a year wheel spanning 1 to the current year and passes the confirmed
 * year to listener. The dialog is built lazily on the first show(). Cancel and an outside touch
 * are set to close it without calling listener.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.base.BaseDialog
import java.util.Calendar
import kankan.wheel.widget.NumericWheelAdapter
import kankan.wheel.widget.WheelView

class YearSelectDialog(val context: Context, val fm: FragmentManager, val listener: (year: Int) -> Unit) {

    private val dialog by lazy {
        BaseDialog()
            .setFragmentManager(fm)
            .setDialogView(R.layout.jk_lay_select_year)
            .setCanceledOnTouchOutside(true)
            .setGravity(Gravity.BOTTOM)
            .setBuildMethod { dialog, view ->

                val wheelYear = view!!.findViewById<WheelView>(R.id.wv_year)
                //初始化
                val years = Calendar.getInstance()[Calendar.YEAR]
                wheelYear.viewAdapter = NumericWheelAdapter(context, 1, years)
                // Wheel indexes are zero-based while values start at 1, so index i shows year i +
                // 1. Index years - 1 therefore preselects the current year.
                wheelYear.currentItem = years - 1

                wheelYear.itemHeight = dp2px(30)
                view.findViewById<View>(R.id.tv_sure).setOnClickListener {
                    // Adds 1 back to turn the index into a year, so index 0 reports year 1.
                    listener.invoke(wheelYear.currentItem + 1)
                    dialog!!.dismiss()
                }

                view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog?.dismiss() }
            }
    }

    fun show() {
        dialog.show()
    }
}
