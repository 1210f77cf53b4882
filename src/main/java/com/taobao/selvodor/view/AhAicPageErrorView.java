/*
 * Page error view that inflates its layout into itself and keeps references to an image and three
 * text views. Taps on the refresh button are forwarded to a registered listener. Callers set the
 * two text lines through setters and register an IErrorRefreshClickListener to react to refresh.
 */
package com.taobao.selvodor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.alijkwebview.R;

public class AhAicPageErrorView extends FrameLayout implements View.OnClickListener{

    private ImageView mTBDialogButtonsLine;
    private TextView mAhTextLine1;
    private TextView mAhTextLine2;
    private TextView mAhRefreshBtn;
    private Context mContext;

    private IErrorRefreshClickListener clickListener;

    public AhAicPageErrorView(Context context){
        this(context, null);
    }

    public AhAicPageErrorView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public AhAicPageErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation happens in the constructor chain, so the text setters can be called right
        // after construction.
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        inflate(getContext(), R.layout.ah_page_error_layout, this);
        mTBDialogButtonsLine = (ImageView) findViewById(R.id.TBDialog_buttons_line);
        // All four views get this click listener, but onClick only reacts to the refresh button
        // id. Taps on the others make them clickable yet trigger no action.
        mTBDialogButtonsLine.setOnClickListener(this);
        mAhTextLine1 = (TextView) findViewById(R.id.ah_text_line1);
        mAhTextLine1.setOnClickListener(this);
        mAhTextLine2 = (TextView) findViewById(R.id.ah_text_line2);
        mAhTextLine2.setOnClickListener(this);
        mAhRefreshBtn = (TextView) findViewById(R.id.ah_refresh_btn);
        mAhRefreshBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ah_refresh_btn){
            // With no listener registered, a refresh tap does nothing.
            if (null != clickListener) {
                clickListener.onErrorRefreshClick();
            }
        }
    }

    public void setOnRefreshClickListener(IErrorRefreshClickListener clickListener){
        // Only one listener is held: a new call replaces the previous one, and null clears it.
        this.clickListener = clickListener;
    }

    public void setmAhTextLine1(String v){
        this.mAhTextLine1.setText(v);
    }
    public void setmAhTextLine2(String v){
        this.mAhTextLine2.setText(v);
    }

    public interface IErrorRefreshClickListener{
        void onErrorRefreshClick();
    }


}
