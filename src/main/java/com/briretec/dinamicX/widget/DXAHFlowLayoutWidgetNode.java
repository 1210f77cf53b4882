/*
 * Flow layout node that places visible children left to right and wraps to a new row when the next
 * child would pass the available width, with set horizontal and vertical spacing and an optional
 * row limit. onMeasure measures each child, records its top-left in mItemPos by child index (0,0
 * placeholders for null or GONE children), sets canShowChildCount and zero-sizes the children past
 * the row limit. onLayout reads those positions, finds each row's tallest child and aligns every
 * child to the bottom of its row. onMeasure must run before onLayout, because the layout pass
 * depends on the shared list and count.
 */
package com.briretec.dinamicX.widget;

import android.content.Context;
import android.view.View;

import com.taobao.android.dinamicx.view.DXNativeFrameLayout;
import com.taobao.android.dinamicx.widget.DXLayout;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

import java.util.ArrayList;

public class DXAHFlowLayoutWidgetNode extends DXLayout {

    /**
     * Long keys matched in onSetIntAttribute and getDefaultValueForIntAttr.
     */
    public static final long DXAHFLOWLAYOUT_LINENUM = 5064261644070891615L;
    public static final long DXAHFLOWLAYOUT_HORIZONTALSPACING = -6251594311741365728L;
    public static final long DXAHFLOWLAYOUT_VERTICALSPACING = -5056928570775932882L;
    public static final long DXAHFLOWLAYOUT_AHFLOWLAYOUT = -9115284699041937749L;

    //canShowChildCount是指将要展示的孩子数量
    //该变量在onMeasure中计算，在onLayout中使用
    private int canShowChildCount=0;

    //行数
    private int lineNum = 0;
    //行间距
    private int verticalSpacing;
    //列间距
    private int horizontalSpacing;

    /**
     * Top-left of each child from the last measure, index-aligned with getChildAt; it holds
     * canShowChildCount entries, since the row-limit break stops before adding one.
     */
    private ArrayList<ItemPos> mItemPos = new ArrayList<>();

    public DXAHFlowLayoutWidgetNode() {
    }

    @Override
    public DXWidgetNode build(Object o) {
        return new DXAHFlowLayoutWidgetNode();
    }

    @Override
    public int getDefaultValueForIntAttr(long key) {
        if (key == DXAHFLOWLAYOUT_LINENUM) {
            return 0;
        }
        return super.getDefaultValueForIntAttr(key);
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onClone(DXWidgetNode dxWidgetNode, boolean deepClone) {
        // Copies the spacing and the row limit; positions and canShowChildCount are worked out
        // again by the next measure.
        if (dxWidgetNode == null || !(dxWidgetNode instanceof DXAHFlowLayoutWidgetNode)) {
            return;
        }
        super.onClone(dxWidgetNode, deepClone);
        DXAHFlowLayoutWidgetNode node = (DXAHFlowLayoutWidgetNode)dxWidgetNode;
        this.horizontalSpacing = node.horizontalSpacing;
        this.lineNum = node.lineNum;
        this.verticalSpacing = node.verticalSpacing;
    }

    @Override
    public View onCreateView(Context context) {
        return new DXNativeFrameLayout(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        //获取每个流式行的最大高度
        ArrayList<Integer> maxHeightList=new ArrayList<>();
        int maxHeight = 0;
        int maxY=0;
        // First pass groups children into rows by their recorded y and collects each row's tallest
        // measured height, margins excluded. Example: heights 40 and 60 at y=0 and 30 at y=70 give
        // [60, 30].
        for (int index=0;index<canShowChildCount;index++) {
            DXWidgetNode child=this.getChildAt(index);
            //可见性为2表示GONE
            if (child == null || child.getVisibility() == 2)
                continue;
            //获取该子视图的y值
            int y = mItemPos.get(index).y;
            //y值与当前行相同，表示仍在同一行
            if (y == maxY) {
                if (maxHeight < child.getMeasuredHeight()){
                    maxHeight = child.getMeasuredHeight();
                }
            }else{
                if (index > 0){
                    maxHeightList.add(maxHeight);
                }
                if (child.getMeasuredHeight() > 0){
                    maxHeight = child.getMeasuredHeight();
                } else {
                    maxHeight = 0;
                }
                maxY = y;
            }
        }
        //把最后一行的高度加入列表
        maxHeightList.add(maxHeight);
        int maxI=0;
        int lastY=0;
        //根据onMeasure中的记录进行layout
        for (int index=0;index<canShowChildCount;index++) {
            DXWidgetNode child=getChildAt(index);
            if (child == null || child.getVisibility() == 2)
                continue;
            ItemPos ip = mItemPos.get(index);
            if(index==0){
                //第一个需要记录一下，碰到换行，lastY的值就会变化
                lastY=ip.y;
                maxI=0;
            }
            //ip.y>lastY就是换了一行
            if (ip.y > lastY) {
                maxI += 1;
                //记录一下y值
                lastY = ip.y;
            }
            //这个行的最大子元素的高度减去自己的高度，子视图按行底部对齐
            int offsetY = maxHeightList.get(maxI) - child.getMeasuredHeight();
            // In the example above, the 40-tall child is placed at y+20, so its bottom meets the
            // row bottom at 60.
            child.layout(ip.x, ip.y + offsetY, ip.x + child.getMeasuredWidth(), ip.y + offsetY + child.getMeasuredHeight());
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with available width 100, horizontal spacing 10 and three children 40 wide: the
        // first gets childRight 40 and curW 50, the second 90 and 100, and the third reaches 140 >
        // 100, so it wraps to x = paddingLeft with curW 50.
        int modeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        //每次measure可能childNum不同，所以不应该累加
        mItemPos.clear();

        //子视图个数,用于计算哪些控件不可见
        int childNum = this.getVirtualChildCount();

        //该变量用记录有多少个孩子将被布局，超出行数的视图会被折叠
        canShowChildCount = childNum;

        //所有行中最大的宽度
        int realWidth = 0;
        //当前行已占用的宽度（含列间距）
        int curW = 0;
        //当前行的高度（含行间距）
        int curH = 0;
        //当前行子视图的最大高度
        int lineHeight = 0;
        //当前行的起始y值
        int realHeight = 0;
        //内容总高度
        int totalHeight = 0;
        //当前处于第几行
        int lineCount = 1;
        for (int i = 0; i < childNum; i++) {
            //获取子视图
            DXWidgetNode child = getChildAt(i);
            if (child == null || child.getVisibility() == 2) {
                mItemPos.add(new ItemPos(0, 0));
                continue;
            }
            //首选为子视图调用一次测量
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int childSizeW = child.getMeasuredWidth() + child.getMarginLeft() + child.getMarginRight();
            int childSizeH = child.getMeasuredHeight() + child.getMarginTop() + child.getMarginBottom();
            //放入当前行后的右边界
            int childRight = curW + childSizeW;
            // curW carries a trailing spacing after each child, while the wrap test uses
            // childRight, which leaves it out; spacing is therefore counted only between items.
            curW = childRight + horizontalSpacing;
            //宽度有限制且超出时换行
            if (modeWidth != View.MeasureSpec.UNSPECIFIED && childRight > sizeWidth - getPaddingLeft() - getPaddingRight()) {

                //换行记录加1
                lineCount++;
                //如果lineNum=0表示没有设置折叠
                //继续计算是否越界行数
                if (lineNum != 0 && lineCount > lineNum) {
                    //从第i个子视图开始不再布局
                    canShowChildCount = i;
                    // Stops at the first child that would open a row past lineNum; that child and
                    // all later ones are zero-sized below and skipped in onLayout.
                    break;
                }
                //走到这是换行了，将childSizeW设置为一行的开头
                realHeight += curH;
                curH = childSizeH + verticalSpacing;
                curW = horizontalSpacing + childSizeW;
                childRight = childSizeW;
                lineHeight = childSizeH;
            }
            // curH is the row height plus vertical spacing and becomes the next row's offset when
            // a row wraps; lineHeight leaves out the spacing and sets totalHeight, so no spacing
            // is added under the last row.
            curH = Math.max(curH, verticalSpacing + childSizeH);
            lineHeight = Math.max(lineHeight, childSizeH);
            int itemX = getPaddingLeft() + childRight - childSizeW;
            int itemY = getPaddingTop() + realHeight;
            //实时记录子视图的位置，供给onLayout使用
            mItemPos.add(new ItemPos(itemX, itemY));

            //自己真实的宽度就是最大的那一行的值
            realWidth = Math.max(realWidth, childRight);

            //高度为当前行的起始y值加上当前行的最大高度
            totalHeight = realHeight + lineHeight;
        }
        //把多余的孩子去掉，动态给个0,0值
        if (canShowChildCount < childNum) {
            for (int j = childNum-1; j >= canShowChildCount; j--)
                getChildAt(j).setMeasuredDimension(0, 0);
        }
        //加上paddingLeft + paddingRight
        realWidth += getPaddingLeft() + getPaddingRight();
        //加上paddingBottom + paddingTop
        totalHeight += getPaddingBottom() + getPaddingTop();
        // resolveSize caps the content size under AT_MOST and uses the spec size under EXACTLY.
        setMeasuredDimension(resolveSize(realWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec));
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);
    }

    @Override
    public void onSetIntAttribute(long key, int value) {
        if (key == DXAHFLOWLAYOUT_HORIZONTALSPACING) {
            horizontalSpacing = value;
        } else if (key == DXAHFLOWLAYOUT_LINENUM) {
            lineNum = value;
        } else if (key == DXAHFLOWLAYOUT_VERTICALSPACING) {
            verticalSpacing = value;
        } else {
            super.onSetIntAttribute(key, value);
        }
    }

    /**
     * Plain position pair; as an inner class, each instance also holds a reference to its node.
     */
    public class ItemPos{
        int x;
        int y;
        public ItemPos(int x, int y){
            this.x = x;
            this.y = y;
        }
    }

    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object o) {
            return new DXAHFlowLayoutWidgetNode();
        }
    }
}
