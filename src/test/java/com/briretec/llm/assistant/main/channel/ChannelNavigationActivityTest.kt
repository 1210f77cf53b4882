/*
 * Opens ChannelNavigationActivity for the signed-in doctor and checks the channel_name labels of
 * both lists after laying them out: the doctor's department in my_channel_recycler, and the other
 * departments in more_channel_recycler.
 */
package com.briretec.llm.assistant.main.channel

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.AppGlobals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.taobao.mobile.dipei.login.SignIn

@RunWith(RobolectricTestRunner::class)
class ChannelNavigationActivityTest {

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Measures and lays out the list so view holders exist, then reads channel_name from adapter
     * position 1 to the end, leaving out position 0; a row that did not get a holder within 1920
     * pixels fails on the double bang.
     */
    private fun names(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return (1 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.channel_name).text.toString()
        }
    }

    @Test
    fun theUsersChannelsAndTheOthersAreListed() {
        AppGlobals.initialize(RuntimeEnvironment.getApplication(), false)
        SignIn.asTheDoctor()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(ChannelNavigationActivity::class.java).setup().get()
        val mine = activity.findViewById<RecyclerView>(R.id.my_channel_recycler)
        val more = activity.findViewById<RecyclerView>(R.id.more_channel_recycler)
        // Each list must hold more than one item, meaning something past position 0, before names
        // reads it.
        waitFor { (mine.adapter?.itemCount ?: 0) > 1 && (more.adapter?.itemCount ?: 0) > 1 }

        assertEquals(listOf("心血管内科"), names(mine))
        // List equality compares in order, so the other departments must also appear in exactly
        // this sequence.
        assertEquals(listOf("内分泌科", "呼吸内科", "全科"), names(more))
    }
}
