/*
 * A RecyclerView placed inside a scrolling parent that decides, gesture by gesture, whether the
 * parent may take over the touch. It records the down point and classifies each later move or up
 * event against it with getSlideDirection. It then calls requestDisallowInterceptTouchEvent on the
 * parent before passing the event to normal RecyclerView handling.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class InnerRecyclerView @JvmOverloads constructor(context: Context,attrs: AttributeSet? =null,defStyle: Int =0 ) : RecyclerView(context,attrs,defStyle) {

    private var downX: Float =0f
    private var downY: Float =0f

    /**
     * Always returns one of four strings. When |dx| equals |dy|, including no movement, it falls
     * to the vertical branch, so (0,0) gives "Up". Example: down at (10,10) and move to (40,20)
     * gives dx 30 and dy 10, so the result is "Right".
     */
    private fun getSlideDirection(startX: Float, startY: Float, endX: Float, endY: Float): String? {
        val dx = endX - startX
        val dy = endY - startY
       return  if (kotlin.math.abs(dx) > kotlin.math.abs(dy)) {
            // 沿x轴方向移动的距离大于沿y轴方向移动的距离
            if (dx > 0) {
                "Right"
            } else {
                "Left"
            }
        } else {
            // 沿y轴方向移动的距离大于沿x轴方向移动的距离
            if (dy > 0) {
                "Down"
            } else {
                "Up"
            }
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        event.let {
            when(it.action){
                MotionEvent.ACTION_DOWN ->{
                    downX = it.x
                    downY = it.y
                }
                // Direction is measured from the last ACTION_DOWN, not from the previous move.
                // Other actions, such as cancel, leave the parent's setting as it was.
                MotionEvent.ACTION_MOVE,MotionEvent.ACTION_UP ->{
                    val moveX = it.x
                    val moveY = it.y
                    val direction = getSlideDirection(downX, downY, moveX, moveY)
                    if ("Right" ==direction || "Left" ==direction){
                        //横向移动
                        parent.requestDisallowInterceptTouchEvent(true)
                    } else if ("Down" ==direction || "Up" ==direction){
                        //纵向移动
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }

            }
        }
        return super.dispatchTouchEvent(event)
    }

}
