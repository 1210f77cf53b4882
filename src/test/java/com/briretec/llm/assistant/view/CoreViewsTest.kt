/*
 * Checks the app's custom views outside their screens. Each view is built in a bare Activity and
 * given an exact size with laidOut. It is then driven by touches, clicks or scroll calls, or drawn
 * into a bitmap and read pixel by pixel. GraphicsMode NATIVE makes drawing real, so pixel checks
 * see the actual shapes.
 */
package com.briretec.llm.assistant.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The app's own views as their screens use them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreViewsTest {
    /**
     * Measures both sides EXACTLY, then lays out at the origin, so width and height come out
     * exactly w and h.
     */
    private fun <T : View> T.laidOut(w: Int, h: Int): T = apply {
        measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        layout(0, 0, w, h)
    }

    /**
     * Draws into a bitmap of the laid-out size. The view must be laid out first, since a width of
     * 0 makes createBitmap throw.
     */
    private fun drawn(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    @Test
    fun theLetterSidebarReportsEachNewLetterUnderTheFingerOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sidebar = LetterSidebar(activity)
        val letters = mutableListOf<String>()
        val touching = mutableListOf<Boolean>()
        sidebar.setOnLetterChangedListener({ letter, position -> letters += "$letter$position" }, { touching += it })
        // as the diseases page does with its index letters
        sidebar.resetLetterChar(mutableListOf("A", "B", "C", "D"), 0)
        sidebar.laidOut(40, 400)
        // Touches at x 20, the middle of the 40-wide bar, so only y picks the letter.
        fun touch(action: Int, y: Float) = sidebar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 20f, y, 0))

        // 400 px shared by four letters gives 100 px each. y 150 falls on index 1, "B"; 160 stays
        // on "B" and is not reported again; 399 falls on index 3, "D".
        assertTrue(touch(MotionEvent.ACTION_DOWN, 150f))
        touch(MotionEvent.ACTION_MOVE, 160f)
        touch(MotionEvent.ACTION_MOVE, 399f)
        // y 400 is the bottom edge and reports no new letter.
        touch(MotionEvent.ACTION_MOVE, 400f)
        // UP returns false and reports touching as false. DOWN and each move reported true.
        assertFalse(touch(MotionEvent.ACTION_UP, 400f))
        assertEquals(listOf("B1", "D3"), letters)
        assertEquals(listOf(true, true, true, true, false), touching)
    }

    @Test
    fun theMoreMenuPopsItsItemsAndOnlyAnEnabledOneIsChosen() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val more = MoreMenu(activity)
        // The menu is attached to a visible window so its popup can show.
        activity.setContentView(FrameLayout(activity).apply { addView(more, ViewGroup.LayoutParams(96, 96)) })
        shadowOf(Looper.getMainLooper()).idle()
        val chosen = mutableListOf<String>()
        more.onMenuClick = { idx, item -> chosen += "$idx${item.code}" }
        more.showPopMenu(listOf(MenuData("重命名", "rename"), MenuData("删除", "delete", enable = false)))
        shadowOf(Looper.getMainLooper()).idle()
        val popup: PopupWindow = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rv_list)
        val deadline = System.currentTimeMillis() + 5_000
        // The popup's list binds rows on later frames, so the clock is advanced 20 ms at a time
        // until both rows exist or 5 s pass.
        while (list.childCount < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("重命名", "删除"), rows.map { it.findViewById<TextView>(R.id.tv_menu_name).text.toString() })

        // The disabled "删除" row ignores the click, and the popup stays open.
        rows[1].performClick()
        assertTrue(popup.isShowing)
        // The enabled row reports index 0 with code "rename" and closes the popup.
        rows[0].performClick()
        assertFalse(popup.isShowing)
        assertEquals(listOf("0rename"), chosen)
    }

    @Test
    fun theHeaderScrollTakesScrollUpToItsCapAndStopsWhenDisabled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scroll = CoordinatorScrollviewNew(activity)
        scroll.addView(View(activity).apply { minimumHeight = 1000 }, ViewGroup.LayoutParams(-1, 1000))
        scroll.laidOut(300, 300)
        // Caps scrolling at 300, although 1000 px of content in a 300 px view would allow 700.
        scroll.setMaxScrollY(300)

        scroll.scrollTo(0, 250)
        val consumed = IntArray(2)
        // At 250, a pre-scroll of 80 is taken only up to the cap: 50 is consumed and the other 30
        // is left for the child.
        scroll.onNestedPreScroll(scroll.getChildAt(0), 0, 80, consumed, ViewCompat.TYPE_TOUCH)
        assertEquals(50, consumed[1])
        assertEquals(300, scroll.scrollY)
        // scrollBy past the cap stays clamped at 300.
        scroll.scrollBy(0, 100)
        assertEquals(300, scroll.scrollY)

        // Once disabled, scrollTo is ignored and the view declines nested scrolls.
        scroll.setScrollEnabled(false)
        scroll.scrollTo(0, 0)
        assertEquals(300, scroll.scrollY)
        assertFalse(scroll.onStartNestedScroll(scroll.getChildAt(0), scroll, ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH))
    }

    @Test
    fun theProgressShapesFillWhatTheirValuesSay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the upload bar's slanted progress: filled up to the slanted right edge, rounded at the left
        val arc = ArcSlantView(activity).apply { setArcRadius(10f); setCustomBackgroundColor(Color.BLUE) }.laidOut(200, 40)
        drawn(arc).apply {
            // The middle of the bar is filled.
            assertEquals(Color.BLUE, getPixel(100, 20))
            // (190,5) near the top right lies inside the slant, while (195,35) near the bottom
            // right falls outside it. The top-left corner is cut away by the 10 px radius.
            assertEquals(Color.BLUE, getPixel(190, 5))
            assertEquals(Color.TRANSPARENT, getPixel(195, 35))
            assertEquals(Color.TRANSPARENT, getPixel(0, 0))
        }

        // the download ring: a quarter from the bottom clockwise to the left, the rest background
        val ring = GradientCircleProgressBar(activity).apply {
            setGradientColors(intArrayOf(Color.RED, Color.RED))
            setIBackgroundColor(Color.GRAY)
            setShowText(false)
            // 25 out of 100 fills a quarter of the ring.
            setProgress(25f)
        }.laidOut(100, 100)
        drawn(ring).apply {
            // (22,78), to the lower left, lies on the filled quarter. The top point (50,10) and
            // the right point (90,50) show the background.
            assertEquals(Color.RED, getPixel(22, 78))
            assertEquals(Color.GRAY, getPixel(50, 10))
            assertEquals(Color.GRAY, getPixel(90, 50))
        }
    }
}
