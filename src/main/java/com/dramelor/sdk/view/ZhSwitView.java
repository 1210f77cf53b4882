/*
 * Draws a four-label segmented switch: a rounded stroked border split into equal cells, with one
 * selected cell filled in the theme color and labelled in white while the others show colored
 * text. selectIndex holds the selection and starts at 0; tapping a different cell moves it,
 * redraws and reports the new index to the listener. onMeasure sets the size and cell width, which
 * both drawing and hit testing depend on. drawTextFull switches the shared border paint to FILL,
 * so onDraw sets it back to STROKE at the start of each pass.
 */
package com.dramelor.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dramelor.sdk.admin.DramelorSDK;

public class ZhSwitView extends View {
    public Context mContext;
    public Paint paint;
    public Paint paint1;
    public int h=100;
    public int w=0;
    public int StrokeWidth=3;
    public int textsize=30;
    public int color= DramelorSDK.getTingColor();
    /**
     * Defaults to 0, so the first label is selected until a tap moves it.
     */
    public int selectIndex;//选中下标
    public float actionx,actiony;
    public int itemWidth;//单项的宽度
    public OnClickItemListener onClickItemListener;
    /**
     * The array length sets the number of cells and their width, and the labels are drawn in this
     * order from left to right.
     */
    public String [] arr=new String[]{"进入热点","明日热点","后日热点","大后热点"};
    public int jiaodu=10;//圆角角度
    public Canvas canvas;

    public ZhSwitView(Context context) {
        super(context);
        this.mContext=context;
        initView();
    }

    public ZhSwitView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        initView();
    }

    public ZhSwitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        initView();
    }

    public void initView(){
        paint= new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(StrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint1= new Paint();
        paint1.setAntiAlias(true);
        paint1.setTextSize(textsize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas=canvas;
        // Needed because the previous draw's drawTextFull left the paint in FILL, which would fill
        // the whole border instead of outlining it.
        paint.setStyle(Paint.Style.STROKE);
        RectF f = new RectF(StrokeWidth, StrokeWidth, w-StrokeWidth, h-StrokeWidth);
        canvas.drawRoundRect(f, jiaodu, jiaodu, paint);
        setSelectIndex();

    }

    private void setSelectIndex(){
        for(int i=0;i<arr.length;i++){
            if(i!=0){
                canvas.drawLine(itemWidth*i-StrokeWidth/2,StrokeWidth,
                        itemWidth*i-StrokeWidth/2+StrokeWidth,h-StrokeWidth,paint);
            }
            if(i==selectIndex){
                Rect f1 = new Rect(itemWidth*i+StrokeWidth,StrokeWidth,itemWidth*(i+1)-StrokeWidth,h-StrokeWidth);
                // The first cell keeps rounded corners on its outer left side, while a square
                // patch over its right jiaodu pixels squares its inner edge: at itemWidth 150 the
                // patch covers x 140..150.
                if(i==0){
                    Rect fff = new Rect(itemWidth*(i+1)-jiaodu,StrokeWidth,itemWidth*(i+1),h-StrokeWidth);
                    drawTextFull(canvas,f1,fff,arr[i]);//进入热点

                }else if(i==arr.length-1){
                    Rect fff = new Rect(itemWidth*i+StrokeWidth,StrokeWidth,w-StrokeWidth,h-StrokeWidth);
                    Rect fff1 = new Rect(itemWidth*i,StrokeWidth,itemWidth*i+0+jiaodu,h-StrokeWidth);//多出来jiaodu角度
                    drawTextFull(canvas,fff,fff1,arr[i]);

                }else{
                    Rect fff = new Rect(itemWidth*(i+1)-jiaodu,StrokeWidth,itemWidth*(i+1),h-StrokeWidth);
                    drawTextFull(canvas,f1,fff,arr[i]);

                    Rect fff1 = new Rect(itemWidth*i,StrokeWidth,itemWidth*i+jiaodu,h-StrokeWidth);
                    drawTextFull(canvas,f1,fff1,arr[i]);

                }


            }else{
                Rect rect = new Rect(itemWidth*i+StrokeWidth,StrokeWidth,itemWidth*(i+1)-StrokeWidth,h-StrokeWidth);
                drawTextStroce(canvas,rect,arr[i]);
            }


        }
    }

    private void drawTextStroce(Canvas canvas, Rect rect, String s) {
        paint1.setColor(color);
        Paint.FontMetricsInt fontMetrics = paint1.getFontMetricsInt();
        int baseLine = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top)/2;
        paint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(s, rect.centerX(), baseLine, paint1);
    }


    private void drawTextFull(Canvas canvas, Rect rect,Rect rect1, String s) {
        paint.setStyle(Paint.Style.FILL);
        RectF f = new RectF(rect.left, rect.top, rect.right, rect.bottom);
        canvas.drawRoundRect(f, jiaodu, jiaodu, paint);//画圆角
        // Drawn after the rounded fill, this plain rectangle covers one pair of rounded corners.
        canvas.drawRect(rect1.left, rect1.top, rect1.right, rect1.bottom, paint);//画直角
        paint1.setColor(Color.WHITE);
        Paint.FontMetricsInt fontMetrics = paint1.getFontMetricsInt();
        // The baseline and center come from the cell rect, not the patch, so the white label is
        // centered in the cell.
        int baseLine = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top)/2;
        paint1.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(s, rect.centerX(), baseLine, paint1);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        h =MeasureSpec.getSize(heightMeasureSpec);
        w =MeasureSpec.getSize(widthMeasureSpec);
        // Integer division leaves the remainder unused: at w 601 each cell is 150 wide, and the
        // last pixel lies outside every cell.
        itemWidth=w/arr.length;

    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener{
        void onClickItem(int index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            actionx=event.getX();
            actiony=event.getY();
            for(int i=0;i<arr.length;i++){
                if(actionx>=itemWidth*i&&actionx<itemWidth*(i+1)){
                    // Tapping the cell that is already selected does nothing: no redraw and no
                    // callback.
                    if(i!=selectIndex){
                        selectIndex=i;
                        invalidate();
                        if(onClickItemListener!=null){
                            onClickItemListener.onClickItem(selectIndex);
                        }
                    }
                    return true;

                }
            }


        }

        return true;
    }

    /**
     * The new size goes straight into paint1, because only that paint is used to draw the labels.
     */
    public void setTextsize(int textsize) {
        this.textsize = textsize;
        paint1.setTextSize(textsize);
        invalidate();
    }


}
