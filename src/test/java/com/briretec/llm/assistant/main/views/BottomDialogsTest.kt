package com.briretec.llm.assistant.main.views

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.component.InputBottomDialog
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ConfigItem
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.views.base.BaseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BottomDialogsTest {
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    private val fm by lazy { activity.supportFragmentManager }

    /** The application's start calls this (JKApplicationLike); the sheets size their cells through it. */
    @Before
    fun startApp() {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(tag: String = BaseDialog.BASE_DIALOG_TAG): View? {
        idle()
        return (fm.findFragmentByTag(tag) as BaseDialog?)?.view
    }

    /** `click` drops a second tap within 500 ms, as a user's double tap. */
    private fun tap(view: View) {
        Thread.sleep(520)
        view.performClick()
        idle()
    }

    @Test
    fun renameHandsOnTheTypedNameAndRefusesABlankOne() {
        var renamed: String? = null
        RenameBottomDialog(activity, "重命名", "旧名字", fm).setSureMethod { name, _ -> renamed = name }.show()
        val view = shown()!!
        val edit = view.findViewById<EditText>(R.id.edt_name)
        assertEquals("旧名字", edit.text.toString())
        assertEquals("3/50", view.findViewById<TextView>(R.id.tv_name_counter).text.toString())

        edit.setText("  ")
        tap(view.findViewById(R.id.tv_sure))
        assertNull(renamed)
        assertEquals("请输入新命名", ShadowToast.getTextOfLatestToast())

        edit.setText("新名字")
        tap(view.findViewById(R.id.tv_sure))
        assertEquals("新名字", renamed)
        assertNull(shown())
    }

    @Test
    fun sureClosesTheSheetThenRunsTheAction() {
        var sure = 0
        SureBottomDialog(fm, submitDesc = "删除", submitMethod = { sure++ }).show()
        val view = shown()!!
        assertEquals("删除选中的1条记录？", view.findViewById<TextView>(R.id.tv_title).text.toString())
        tap(view.findViewById(R.id.tv_sure))
        assertEquals(1, sure)
        assertNull(shown())
    }

    @Test
    fun theRoleSheetReportsTheTappedRole() {
        var chosen = -1
        val roles = listOf(ConfigItem(1, "医生"), ConfigItem(2, "药师"), ConfigItem(3, "学生"))
        UserSelectRoleDialog(activity, fm, roles, onClickSubmit = { position, _, _ -> chosen = position }).show()
        val view = shown()!!
        val list = view.findViewById<RecyclerView>(R.id.rv_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        list.layout(0, 0, 1080, list.measuredHeight)
        val pharmacist = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("药师", pharmacist.findViewById<TextView>(R.id.tv_user_role).text.toString())
        tap(pharmacist)
        tap(view.findViewById(R.id.tv_submit))
        assertEquals(1, chosen)
    }

    @Test
    fun theInputSheetKeepsBlankInputFromTheCallback() {
        val typed = mutableListOf<String>()
        InputBottomDialog(title = "新建知识库", maxLength = 10, fm = fm).setSureMethod { text, _ -> typed += text }.show()
        val view = shown("INPUT_BOTTOM_DIALOG")!!
        val edit = view.findViewById<EditText>(R.id.edt_input)
        tap(view.findViewById(R.id.tv_sure))
        assertTrue(typed.isEmpty())
        edit.setText("指南合集")
        assertEquals("4/10", view.findViewById<TextView>(R.id.tv_counter).text.toString())
        tap(view.findViewById(R.id.tv_sure))
        assertEquals(listOf("指南合集"), typed)
        assertFalse(view.findViewById<View>(R.id.iv_clear).visibility == View.GONE)
    }
}
