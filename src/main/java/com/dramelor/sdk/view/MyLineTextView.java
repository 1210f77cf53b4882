/*
 * Shows a set of words as rounded blue chips with white text that flow left to right and wrap to
 * new rows within a fixed width. setListStr turns a '!'-separated string into one TextView per
 * word and requests layout. onMeasure computes each chip's box, stores it in the chip's tag as
 * left,top,right,bottom, and sizes the view; onLayout reads those tags back to place the chips.
 * onLayout therefore depends on onMeasure having run after the last setListStr.
 */
package com.dramelor.sdk.view;

import common.util.DensityUtil;
import app.util.ContentUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorManager;

import java.util.ArrayList;
import java.util.List;

public class MyLineTextView  extends ViewGroup {
    public Context mContext;
    public int H= 0;
    /**
     * The row width of 280 dp and the gap of 15 dp are converted at construction with the SDK's
     * shared context, not the constructor's context.
     */
    public int W= DensityUtil.dpToPx(DramelorManager.getContext(),280);
    public int pading = DensityUtil.dpToPx(DramelorManager.getContext(),15);
    public String[] arr;
    public List<TextView> list;
    public MyLineTextView(Context context) {
        super(context);
        mContext = context;
    }

    public MyLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (list == null) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            TextView textView = list.get(i);
            // Each tag holds four integers, left,top,right,bottom, written by onMeasure; a chip
            // without such a tag fails here.
            String[] tag = ((String) textView.getTag()).split(",");
            textView.layout(Integer.parseInt(tag[0]),Integer.parseInt(tag[1]) , Integer.parseInt(tag[2]), Integer.parseInt(tag[3]) );
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = 0;                  //横坐标
        int measuredHeight = 0;                //纵坐标

        if(list == null || list.size() == 0){
            measuredWidth = 0;                  //横坐标
            measuredHeight = 0;                //纵坐标
        }else{
            for (int i = 0; i < list.size(); i++) {
                TextView child = (TextView) list.get(i);
                String text = child.getText().toString();
                float textWidth = child.getPaint().measureText(text);

                // A chip's width is estimated from its measured text plus 9 dp of padding on each
                // side, matching the padding set in setListStr, rather than taken from the child's
                // own measured width.
                int w = (int) textWidth + DensityUtil.dpToPx(mContext,9) * 2;
                int h = child.getMeasuredHeight();
                H = h ;
                // Worked example at density 1, with W 280 and a gap of 15: widths 100, 120 and 90
                // give boxes 0-100 and 115-235 on the first row. Then 250 + 90 exceeds 280, so the
                // third chip moves to top 15 + h at 0-90, and the next x becomes 105.
                if(measuredWidth + w > W){
                    //换行
                    measuredHeight = measuredHeight + pading + h;
                    child.setTag(0+","+(measuredHeight)+","+(w+0)+","+(h+measuredHeight));
                    measuredWidth = 0 ;
                    measuredWidth = w + pading + measuredWidth;
                }else{
                    child.setTag(measuredWidth+","+measuredHeight+","+(measuredWidth+w)+","+(h+measuredHeight));
                    measuredWidth = w + pading + measuredWidth;
                }
            }
        }
        // The height is the top of the last row plus H, the height of the last chip measured; with
        // no chips, H keeps its previous value, which is 0 until chips have been measured.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY),  //宽
                MeasureSpec.makeMeasureSpec(measuredHeight + H , MeasureSpec.EXACTLY));  //高
    }

    public void setListStr(String hotKey) {
        // split drops trailing empty strings but keeps empty ones between adjacent '!' marks, and
        // each of those becomes an empty chip.
        arr = hotKey.split("!");
        // Old chips are removed and the list is replaced before new ones are added, so the list
        // matches the children.
        removeAllViews();
        list = new ArrayList<>();
        for (String s : arr) {
            TextView textView = new TextView(mContext);
            textView.setText(s);
            textView.setSingleLine(true);

            Drawable text_back = ContentUtils.createRoundedDrawable(DensityUtil.dpToPxRounded(mContext, 5),
                    mContext.getResources().getColor(R.color.zh_blue),true, 1);

            textView.setBackground(text_back);
            textView.setTextColor(Color.WHITE);
            // Caps a chip at 1000 pixels wide, while the width used for wrapping is still the text
            // estimate from onMeasure.
            textView.setMaxWidth(1000);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            textView.setPadding(DensityUtil.dpToPx(mContext,9),DensityUtil.dpToPx(mContext,7),DensityUtil.dpToPx(mContext,9),DensityUtil.dpToPx(mContext,7));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            addView(textView);
            list.add(textView);
        }
        requestLayout();
    }
}
