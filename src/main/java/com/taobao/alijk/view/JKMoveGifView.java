/*
 * An image view, decoded by JkImageGifView, that the user can drag with a finger, kept inside a
 * box from (0,0) to layoutMaxX/layoutMaxY, which is the screen size unless set. Each move event
 * shifts the view by the raw finger delta, clamps it, stores the bounds in lastL..lastB and lays
 * it out there. The layout override keeps using those bounds after any move, so a parent relayout
 * does not snap the view back. A touch that ends less than 10 px from where it began counts as a
 * click. When decoding finishes, onDecode resizes the view to the decoded size, keeping its
 * current top-left corner.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taobao.alijk.view.banner.ScreenUtil;

public class JKMoveGifView extends JkImageGifView implements JkImageGifView.DecodeListener{
	
	/**
	 * Set by the first move event and never cleared, so from then on the layout override always
	 * uses lastL..lastB.
	 */
	private boolean moved = false;
	
	private int screenWidth;
	private int screenHeight;
	/**
	 * The limits the right and bottom edges may reach while dragging.
	 */
	private int layoutMaxX;
	private int layoutMaxY;

	/**
	 * Where the finger went down; the click test on release compares against it.
	 */
	private int initX;
	private int initY;
	/**
	 * Finger position at the previous event, so each move applies only its own increment.
	 */
	private int lastX;
	private int lastY;
	
	private int newLeft;
	private int newRight;
	private int newtop;
	private int newBottom;
	
	private int dx;
	private int dy;
	
	private int lastL;
	private int lastT;
	private int lastR;
	private int lastB;
	
	/**
	 * Measured in raw pixels, not density-independent units.
	 */
	private final static int ON_CLICK_RADIUS_PX = 10;
	
	public JKMoveGifView(Context context, AttributeSet attrs) throws Throwable {
		this(context, attrs, 0);
	}
	
	public JKMoveGifView(Context context) throws Throwable {
		this(context, null, 0);
	}
	
	// Once dragged, keep the view at its dragged position on relayout
	@Override  
    public void layout(int l, int t, int r, int b) {  
        if (!moved) {  
            super.layout(l, t, r, b);  
        } else {  
            super.layout(lastL, lastT, lastR, lastB); 
        }  
    }
	
	public JKMoveGifView(Context context, AttributeSet attrs, int defStyle) throws Throwable {
        super(context, attrs, defStyle, true);
        init(context);
    }
	
	private void init(Context context) throws Throwable {
		screenWidth = ScreenUtil.getScreenWidth(context);
		screenHeight = ScreenUtil.getScreenHeight(context);
		layoutMaxX = screenWidth;
		layoutMaxY = screenHeight;
		// Registers this view so onDecode runs when the image size becomes known.
		this.setDecodeListener(this);
	}
	
	public void setLayoutMaxX(int layoutMaxX) {
		this.layoutMaxX = layoutMaxX;
	}
	
	public void setLayoutMaxY(int layoutMaxY) {
		this.layoutMaxY = layoutMaxY;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates do not change as the view itself moves, so the deltas stay
			// correct while dragging.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			initX = lastX;
			initY = lastY;
			break;
			
		case MotionEvent.ACTION_MOVE:
			moved = true;
			
			dx = (int) event.getRawX() - lastX;
			dy = (int) event.getRawY() - lastY;
			
			new StringBuilder().append("getLeft(): ").append(getLeft())
    				.append(", getTop(): ").append(getTop())
    				.append(", getRight(): ").append(getRight())
    				.append(", getBottom(): ").append(getBottom());
			
			newLeft = getLeft() + dx;
			newtop = getTop() + dy;
    		newRight = getRight() + dx;
    		newBottom = getBottom() + dy;
    		
        	new StringBuilder().append("getWidth(): ").append(getWidth())
        			.append(", getHeight(): ").append(getHeight());
        	// Clamp example: width 100, left 10, dx -30 gives newLeft -20, which is clamped to 0
        	// with newRight 100. The right clamp runs after the left one, so it wins when the view
        	// is wider than layoutMaxX.
        	if (newLeft < 0) {
        		newLeft = 0;
        		newRight = newLeft + getWidth();
        	}
        	
        	if (newRight > layoutMaxX) {
        		newRight = layoutMaxX;
        		newLeft = newRight - getWidth();
        	}

        	if (newtop < 0) {
        		newtop = 0;
        		newBottom = newtop + getHeight();
        	}
        	if (newBottom > layoutMaxY) {
        		newBottom = layoutMaxY;
        		newtop = newBottom - getHeight();
        	}
        	
			lastL = newLeft;
			lastT = newtop;
			lastR = newRight;
			lastB = newBottom;
			// Goes through the layout override. moved is already true, so it lays out at these
			// same stored bounds.
			layout(lastL, lastT, lastR, lastB);
			
        	new StringBuilder().append("Request Layout newLeft: ").append(newLeft)
			.append(", newtop: ").append(newtop)
			.append(", newRight: ").append(newRight)
			.append(", newBottom: ").append(newBottom);
			
			// Recorded after moving so that the next move's delta is measured from here.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			
			break;
			
		case MotionEvent.ACTION_UP:
			dx = (int) event.getRawX() - initX;
			dy = (int) event.getRawY() - initY;

			// Measured from the down point, not the last move. Example: dx 6 and dy 8 give a
			// distance of exactly 10, which is not below the radius, so no click.
			if (getDistance(dx, dy) < ON_CLICK_RADIUS_PX) {
				performClick();
			}
			break;
		}
		
		// Returning true for every action keeps the move and up events of the same gesture coming
		// to this view.
		return true;
	}

	@Override
	public void onDecode(int decodeWidth, int decodeHeight) {
		this.setLeft(getLeft());
		this.setTop(getTop());
		// Width and height become the decoded size while the left and top stay put.
		this.setRight(getLeft() + decodeWidth);
		this.setBottom(getTop() + decodeHeight);
		
		lastL = getLeft();
		lastT = getTop();
		lastR = getRight();
		lastB = getBottom();

		// Records the new bounds first so that, after a drag, the override lays out at the resized
		// position and not at the old size.
		layout(lastL, lastT, lastR, lastB);
	}
	
	public double getDistance(int dx, int dy){
		// Euclidean distance of the drag, computed from the integer sum of squares.
		int s = dx * dx + dy * dy;
		return Math.sqrt(s);
	}
}
