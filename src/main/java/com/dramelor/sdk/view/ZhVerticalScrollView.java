/*
 * Keeps a ScrollView from taking gestures that are mostly sideways, so horizontally scrolling
 * children keep them. The absolute movement along each axis is summed from the down event onward;
 * once the horizontal total exceeds the vertical total, interception is refused, and otherwise the
 * ScrollView's own decision applies.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ZhVerticalScrollView extends ScrollView {

	public float xDistance, yDistance, xLast, yLast;

	public ZhVerticalScrollView(Context context) {
		super(context);
	}

	public ZhVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZhVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The totals reset on every down event, so each gesture is judged on its own.
				xDistance = yDistance = 0f;
				xLast = ev.getX();
				yLast = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curX = ev.getX();
				final float curY = ev.getY();

				// Moves of (+5, -2) and then (-4, +3) give xDistance 9 and yDistance 5, so this
				// gesture stays with the child.
				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				xLast = curX;
				yLast = curY;

				// 横向滑动为主时不拦截，交给子控件处理
				if (xDistance > yDistance) {
					return false;
				}


		}

		return super.onInterceptTouchEvent(ev);
	}

}
