/*
 * Shows an inflated error page with an image, two text lines and a refresh button, and reports
 * refresh taps to one registered listener. All four child views send clicks to onClick, but only
 * the refresh button's id reaches the listener. The setters change the two text lines.
 */
package com.uc.alijkwebview.taobao.webview.errorview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.alijkwebview.R;

public class AhPageErrorView extends FrameLayout implements View.OnClickListener {

    public interface IErrorRefreshClickListener {
        void onErrorRefreshClick();
    }

    private Context              mContext;
    private ImageView            mTBDialogButtonsLine;
    private TextView             mAhTextLine1;
    private TextView             mAhTextLine2;
    private TextView             mAhRefreshBtn;
    private IErrorRefreshClickListener clickListener;

    public AhPageErrorView(Context context) {
        this(context, null);
    }

    public AhPageErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AhPageErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Inflates into this FrameLayout itself, so the ids below are found among its children;
        // each must exist in the layout or the calls on the result fail.
        View.inflate(getContext(), R.layout.ah_page_error_layout, this);
        mTBDialogButtonsLine = (ImageView) findViewById(R.id.TBDialog_buttons_line);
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
        // Taps on the image and the text lines reach here and are ignored; with no listener set,
        // refresh taps do nothing either.
        if (v.getId() == R.id.ah_refresh_btn) {
            if (clickListener != null) {
                clickListener.onErrorRefreshClick();
            }
        }
    }


    /**
     * Only one listener is kept; passing null stops refresh callbacks.
     */
    public void setOnRefreshClickListener(IErrorRefreshClickListener l) {
        this.clickListener = l;
    }

    public void setmAhTextLine1(String txt) {
        mAhTextLine1.setText(txt);
    }

    public void setmAhTextLine2(String txt) {
        mAhTextLine2.setText(txt);
    }
}
