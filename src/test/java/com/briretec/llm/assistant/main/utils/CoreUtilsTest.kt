/*
 * Tests small core helpers: SpDelegate preferences, DelayTaskManager timing,
 * ActivityManage.finishToActivity and the Gson helpers, including DianApiInData.toUTString. Each
 * test builds its own objects. ActivityManage keeps one shared stack, so the activity test removes
 * what it added.
 */
package com.briretec.llm.assistant.main.utils

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.ArrayMap
import org.robolectric.RuntimeEnvironment
import com.taobao.ecoupon.network.DianApiInData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Three delegated properties on one preference file. The default fixes each value's type, and
     * name stores under the explicit key "user_name".
     */
    class Prefs(context: Context) {
        var count by SpDelegate(context, "core_test", 0)
        var name by SpDelegate(context, "core_test", "", key = "user_name")
        var ratio by SpDelegate(context, "core_test", 1.5)
    }

    @Test
    fun spDelegateKeepsValuesAcrossHoldersAndRejectsOtherTypes() {
        // Written through one holder and read through a new one, so the values must live in
        // SharedPreferences and not in the holder.
        Prefs(context).apply { count = 5; name = "li" }
        val again = Prefs(context)
        assertEquals(5, again.count)
        assertEquals("li", again.name)
        assertEquals("li", context.getSharedPreferences("core_test", 0).getString("user_name", null))
        // A Double default is expected to fail on read with IllegalStateException.
        assertTrue(runCatching { again.ratio }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun delayTaskRunsAfterDelayUnlessCancelled() {
        val ran = mutableListOf<String>()
        val manager = DelayTaskManager()
        // Both tasks wait 100 ms. After 50 ms nothing has run; after a further 100 ms (150 in all)
        // only the task that was not cancelled has run.
        manager.delayTask(100) { ran += "plain" }
        val job = manager.cancellableDelayTask(100) { ran += "cancelled" }
        job.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("plain"), ran)
    }

    @Test
    fun finishToActivityClosesOnlyTheScreensAboveTheTarget() {
        // get() makes the activities without running their lifecycle; they are put on the stack in
        // the order first, second, third.
        val first = Robolectric.buildActivity(Activity::class.java).get()
        val second = Robolectric.buildActivity(TestSecondActivity::class.java).get()
        val third = Robolectric.buildActivity(Activity::class.java).get()
        listOf(first, second, third).forEach { ActivityManage.addActivity(it) }
        ActivityManage.finishToActivity(TestSecondActivity::class.java)
        assertTrue(third.isFinishing)
        assertFalse(second.isFinishing)
        assertFalse(first.isFinishing)
        listOf(first, second).forEach { ActivityManage.removeActivity(it) }
    }

    @Test
    fun gsonReadsUntypedMapsAndLenientNumbers() {
        // Untyped maps must keep 12 as an Int rather than 12.0, nest objects as ArrayMap and read
        // arrays as lists.
        val map = _gson.fromJson("{\"a\":12,\"b\":{\"c\":[1,\"x\"]}}", ArrayMap::class.java)
        assertEquals(12, map["a"])
        assertEquals(listOf(1, "x"), (map["b"] as ArrayMap<*, *>)["c"])
        data class Item(val n: Int, val price: Double)
        // The lenient Gson turns "" for an Int into 0 and "abc" for a Double into 0.0 instead of
        // throwing.
        val item = get_gson().fromJson("{\"n\":\"\",\"price\":\"abc\"}", Item::class.java)
        assertEquals(0, item.n)
        assertEquals(0.0, item.price, 0.0)
        // toUTString must include the subclass's own field and leave out API_NAME.
        val inData = object : DianApiInData() { val docId = "d1" }.apply { API_NAME = "mtop.x" }
        val ut = inData.toUTString()
        assertTrue(ut.contains("\"docId\":\"d1\""))
        assertFalse(ut.contains("API_NAME"))
    }
}

/**
 * A class of its own, so finishToActivity can find the target among the plain Activity instances.
 */
class TestSecondActivity : Activity()
