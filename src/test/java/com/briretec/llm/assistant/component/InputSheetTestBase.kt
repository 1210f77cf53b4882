package com.briretec.llm.assistant.component

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.ChatOssInfo
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.taobao.mobile.dipei.login.SignIn

/** Opens the input sheet as the home page does: newInstance, the send callback, show; signed in. */
abstract class InputSheetTestBase {
    class Sent(val text: String, val pictures: List<ChatOssInfo>, val voice: Boolean, val recordings: List<String>)

    val sent = mutableListOf<Sent>()
    lateinit var sheet: InputFloatDialogFragment

    @Before
    fun openSheet() {
        SignIn.asTheDoctor()
        ChatInfoCache.clearAll()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        sheet = InputFloatDialogFragment.newInstance("继续问医学问题...", 600, 120)
        sheet.setOnSendCallback { text, pictures, _, voice, recordings -> sent += Sent(text, pictures, voice, recordings) }
        sheet.show(activity.supportFragmentManager, "input")
        idle(500)
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T : View> find(id: Int): T = sheet.requireView().findViewById(id)

    /** Idles the main looper (the upload's IO steps run on other threads) until the check holds. */
    fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            idle(100)
            Thread.sleep(20)
        }
    }
}
