/*
 * TextView that toggles between a checked and unchecked state on each click, showing a matching
 * left icon and text color; while flag is true a click always lands in the checked state.
 */
package com.dramelor.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dramelor.sdk.R;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView implements View.OnClickListener{
    public boolean choosed;

    public boolean flag = false;
    /**
     * Draws resId as a square left icon whose side is the general_margin14 dimension in pixels.
     */
    public void inintCheckBtn(int resId){
        Drawable drawable = getResources().getDrawable(resId);
        int width = getResources().getDimensionPixelSize(R.dimen.general_margin14);
        drawable.setBounds(0,0,width,width);
        setCompoundDrawables(drawable,null,null,null);
    }

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Starts checked with the checked icon; the text color is first set by a click.
     */
    private void init(){
        this.setOnClickListener(this);
        choosed = true;
        inintCheckBtn(R.drawable.search_checkbtn);
    }

    @Override
    public void onClick(View v) {
        // Flips first, then forces choosed back to true whenever flag is set, so with flag on a
        // click cannot uncheck the view.
        choosed = !choosed;
        if (choosed||flag){
            inintCheckBtn(R.drawable.search_checkbtn);
            setTextColor(getResources().getColor(R.color.accurate_green));
            choosed = true;
        }else {
            inintCheckBtn(R.drawable.search_uncheckbtn);
            setTextColor(getResources().getColor(R.color.gray_99));
        }
    }

    public boolean getChoosed(){
        return choosed;
    }

    /**
     * Changes only the field; icon and color follow on the next click.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
