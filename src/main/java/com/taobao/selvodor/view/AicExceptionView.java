/*
 * Builds a hidden error or empty panel inside a container and lets a page fill its text and show
 * or hide it. The constructor inflates the layout, adds it hidden and applies the type's default
 * text; a null container leaves the panel unbuilt, and every later call then does nothing. After
 * destroy detaches the panel, show, hide and setViewMoreInfo do nothing.
 */
package com.taobao.selvodor.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.selvodor.common.R;

/**
 * The empty / error view of the selvodor screens: a message, a sub message and a retry button,
 * laid over the screen's exceptional-view container.
 */
public class AicExceptionView implements IExceptionalView {

    public enum ExceptionViewType {
        NETERROR,
        ERROR,
        SERVERERROR,
        EMPTY
    }

    private View mView;
    private TextView mMessage;
    private TextView mSubMessage;
    private TextView mRetry;

    public AicExceptionView(ViewGroup container, ExceptionViewType type) {
        if (container == null) {
            return;
        }
        // Inflating with the container but without attaching gives the root the container's layout
        // params before addView.
        mView = LayoutInflater.from(container.getContext()).inflate(R.layout.selvodor_exception_view, container, false);
        mMessage = mView.findViewById(R.id.selvodor_exception_message);
        mSubMessage = mView.findViewById(R.id.selvodor_exception_sub_message);
        mRetry = mView.findViewById(R.id.selvodor_exception_retry);
        mView.setVisibility(View.GONE);
        container.addView(mView);
        setViewMoreInfo(type);
    }

    /** Sets the default message of the type; the retry button shows for errors only. */
    public void setViewMoreInfo(ExceptionViewType type) {
        if (mView == null || type == null) {
            return;
        }
        int message;
        switch (type) {
            case NETERROR:
                message = R.string.selvodor_exception_net_error;
                break;
            case SERVERERROR:
                message = R.string.selvodor_exception_server_error;
                break;
            case EMPTY:
                message = R.string.selvodor_exception_empty;
                break;
            // ERROR, and any type without its own case, falls back to the general error text.
            default:
                message = R.string.selvodor_exception_error;
                break;
        }
        mMessage.setText(message);
        // Resets the sub message, so setSubMessageText must come after this call; the retry button
        // hides only for EMPTY.
        mSubMessage.setVisibility(View.GONE);
        mRetry.setVisibility(type == ExceptionViewType.EMPTY ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String text) {
        if (mMessage != null) {
            mMessage.setText(text);
        }
    }

    public void setSubMessageText(String text) {
        if (mSubMessage != null) {
            mSubMessage.setText(text);
            // An empty or null sub message hides its line instead of leaving a blank gap.
            mSubMessage.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showExceptionalView(View.OnClickListener listener) {
        if (mView == null) {
            return;
        }
        // A null listener keeps whatever listener the retry button already had.
        if (listener != null) {
            mRetry.setOnClickListener(listener);
        }
        mView.setVisibility(View.VISIBLE);
        // Raised so it draws above content added to the container after it.
        mView.bringToFront();
    }

    @Override
    public void hideExceptionalView() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
