/*
 * Draws a row of equal-width text cells inside a rounded stroked border, with dividers between
 * cells and a marker image in each cell whose item is flagged selected, and reports taps to a
 * listener. onMeasure sets the size, the cell width and the marker size, and both drawing and
 * touch handling rely on them; before it runs, w is 0 and every cell is 0 wide. onDraw stores the
 * canvas in a field, then setSelectIndex walks the item list and draws the divider, marker and
 * title for each item. A tap changes no flag by itself: it passes the list and the tapped index to
 * the listener and asks for a redraw, so the selection changes only if the listener updates the
 * items.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.DramelorSDK;

import java.util.ArrayList;
import java.util.List;

public class ZhSwitOrderView extends View {
    public Context mContext;
    public Paint paint;
    public Paint paint1;
    /**
     * h and w hold the measured size: h starts at 100 and w at 0 until onMeasure replaces them.
     */
    public int h=100;
    public int w=0;
    public int StrokeWidth=3;
    public int textsize=30;
    /**
     * Read once per instance during field initialization, and used for the border, the dividers
     * and every title.
     */
    public int color= DramelorSDK.getTingColor();
    public float actionx,actiony;
    public int itemWidth;//单项的宽度
    public OnChooseListener onClickItemListener;
    /**
     * initView fills this with three items, the first flagged selected; setList replaces the whole
     * list.
     */
    public List<ZhSwitOrderViewItem> list=new ArrayList<>();
    public int jiaodu=10;//圆角角度
    public Paint paintbitmap= new Paint(Paint.ANTI_ALIAS_FLAG);
    public BitmapDrawable mBitmap; //原图
    /**
     * Set to half the view height in onMeasure and used as the marker's width and offset in
     * drawBitmap.
     */
    public int mBitWidth;
    public int mBitHeight;
    /**
     * setSelectIndex draws onto this field, so it works only after onDraw has stored the current
     * canvas.
     */
    public Canvas canvas;


    public ZhSwitOrderView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public ZhSwitOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    public ZhSwitOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        initView();
    }

    /**
     * 数据模型
     */
    public static class ZhSwitOrderViewItem {
        public String title;
        public boolean isSelect;

        public ZhSwitOrderViewItem(String title,boolean isSelect){
            this.title=title;
            this.isSelect=isSelect;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * The cast requires the resource to be a bitmap drawable; any other drawable type throws
     * ClassCastException here, during construction.
     */
    public void initView(){
        list.add(new ZhSwitOrderViewItem("学科筛选",true));
        list.add(new ZhSwitOrderViewItem("系列筛选",false));
        list.add(new ZhSwitOrderViewItem("时间筛选",false));
        paint= new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(StrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint1= new Paint();
        paint1.setAntiAlias(true);
        paint1.setTextSize(textsize);

        paintbitmap.setFilterBitmap(true);
        paintbitmap.setDither(true);
        mBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.zh_savestate);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas=canvas;
        paint.setStyle(Paint.Style.STROKE);
        // Insetting by StrokeWidth keeps the whole stroke inside the view: at w 600 and h 100 the
        // border spans 3..597 by 3..97, with a corner radius of jiaodu.
        RectF f = new RectF(StrokeWidth, StrokeWidth, w-StrokeWidth, h-StrokeWidth);
        canvas.drawRoundRect(f, jiaodu, jiaodu, paint);
        setSelectIndex();

    }

    private void setSelectIndex(){
        for(int i=0;i<list.size();i++){
            if(i!=0){
                // With StrokeWidth 3, StrokeWidth/2 is 1 by integer division. At itemWidth 200,
                // the first divider runs vertically at x 199 from top to bottom.
                canvas.drawLine(itemWidth*i-StrokeWidth/2,StrokeWidth,
                        itemWidth*i-StrokeWidth/2,h-StrokeWidth,paint);
            }
            // Each flagged item gets its own marker, so several can show at once, and markers are
            // drawn before the title so the text lies on top.
            if(list.get(i).isSelect){
                Rect rect = new Rect(itemWidth*i+StrokeWidth,StrokeWidth,itemWidth*(i+1)-StrokeWidth,h-StrokeWidth);
                drawBitmap(canvas,rect);
            }
            Rect rect = new Rect(itemWidth*i+StrokeWidth,StrokeWidth,itemWidth*(i+1)-StrokeWidth,h-StrokeWidth);
            drawTextStroce(canvas,rect,list.get(i).getTitle());
        }
    }

    private void drawTextStroce(Canvas canvas, Rect rect, String s) {
        paint1.setColor(color);
        Paint.FontMetricsInt fontMetrics = paint1.getFontMetricsInt();
        // Centers the text vertically in rect: with top 3, bottom 97 and font metrics top -32 and
        // bottom 8, the baseline is (100 - 8 + 32) / 2 = 62.
        int baseLine = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top)/2;
        paint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(s, rect.centerX(), baseLine, paint1);
    }


    private void drawBitmap(Canvas canvas, Rect rect) {
        //源区域矩形
        Rect rect_src = new Rect(0, 0, mBitmap.getBitmap().getWidth(), mBitmap.getBitmap().getHeight());
        // The marker sits one marker-width in from the cell's right edge and is half the height
        // tall: at h 100 and rect.right 197, it fills x 97..147 and y 25..75, scaled from the full
        // bitmap.
        RectF rect_dest = new RectF(rect.right-mBitWidth*2, h/4, rect.right-mBitWidth, h/4*3);
        canvas.drawBitmap(mBitmap.getBitmap(), rect_src, rect_dest, paintbitmap);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        h =MeasureSpec.getSize(heightMeasureSpec);
        w =MeasureSpec.getSize(widthMeasureSpec);
        // Cells split the width evenly. At w 601 with three items, each cell is 200 wide and the
        // last pixel belongs to no cell. itemWidth is also recomputed in setList.
        itemWidth=list.isEmpty()?0:w/list.size();

        // At height 100 the marker is 50 wide and drawBitmap places it 50 px in from the cell's
        // right edge.
        mBitWidth= mBitHeight=h/2;//知道控件的宽高和里面图片的宽高，为了居中考虑
    }

    public void setOnClickItemListener(OnChooseListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; returning true for every event keeps the rest of the
        // gesture coming to this view.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            actionx=event.getX();
            actiony=event.getY();
            for(int i=0;i<list.size();i++){
                // A touch in the leftover pixels past the last full cell matches no cell, so no
                // callback fires.
                if(actionx>=itemWidth*i&&actionx<itemWidth*(i+1)){
                    invalidate();
                    if(onClickItemListener!=null){
                        onClickItemListener.onClickItem(list,i);
                    }
                    return true;

                }
            }


        }

        return true;
    }

    public void setList(List<ZhSwitOrderViewItem> list) {
        // The list is kept by reference, and cell widths follow its new size right away.
        this.list = list;
        itemWidth=list.isEmpty()?0:w/list.size();
        invalidate();

    }

    /**
     * paint1 got its size in initView, so it must be updated directly; changing the field alone
     * would not affect drawing.
     */
    public void setTextsize(int textsize) {
        this.textsize = textsize;
        paint1.setTextSize(textsize);
        invalidate();
    }

    /**
     * The listener receives the view's live list, so setting flags on its items and redrawing
     * changes which markers appear.
     */
    public interface OnChooseListener{
        void onClickItem(List<ZhSwitOrderViewItem> list, int index);
    }


}
