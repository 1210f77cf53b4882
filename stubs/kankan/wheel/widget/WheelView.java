// Stand-in for the android-wheel library's picker (outside library, not on Maven Central): shows the
// current item with its neighbours; dragging up or down by one item height moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumericWheelAdapter viewAdapter;
    private int currentItem;
    private int itemHeight;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (30 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public NumericWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        viewAdapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range is clamped to the nearest item here, whereas a non-cyclic
     * android-wheel WheelView ignores it.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewAdapter == null) return;
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            CharSequence text = viewAdapter.getItemText(currentItem + offset);
            if (text == null) continue;
            paint.setColor(offset == 0 ? Color.parseColor("#1F2329") : Color.parseColor("#8E9CAE"));
            float y = centerY + offset * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
        }
    }

    /**
     * Drags move whole items with no fling, animation or change listeners; android-wheel scrolls
     * smoothly and notifies its changing listeners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && itemHeight > 0) {
            int steps = (int) ((lastY - event.getY()) / itemHeight);
            if (steps != 0) {
                setCurrentItem(currentItem + steps);
                lastY -= steps * itemHeight;
            }
        }
        return true;
    }
}
