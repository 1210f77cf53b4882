/*
 * Exception view that fills in title, description, icon and retry-button visibility from string
 * and drawable resources according to the exception type. The container and type go to the parent
 * constructor, and setViewMoreInfo is the override that maps each type to its content.
 */
package com.taobao.selvodor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretec.client.base.view.JkExceptionView;
import com.briretec.client.designpattern.R;

public class AhAiExceptionView extends JkExceptionView {

    private static final String TAG = "AhAiExceptionView";
    private ImageView mIconView;
    private TextView mMsgView;
    private TextView mSubMsgView;
    private TextView mTryBtnView;

    public AhAiExceptionView(ViewGroup container,
			     ExceptionViewType type) {

	super(container,type);
    }

    @Override
    public void setViewMoreInfo(ExceptionViewType type) {

	// Network, server and generic errors all show a retry button, each with its own texts and
	// icon. The empty state clears the sub message and hides the button. Types not listed leave
	// the view unchanged.
	switch (type) {

	    case NETERROR:
		setMessageText(getContext().getResources().getString(R.string.ahbase_neterror_title));
		setSubMessageText(getContext().getResources().getString(R.string.ahbase_neterror_desc));
		setIcon(R.drawable.ahbase_error_page_net_error_icon);
		setTryBtnVisible(View.VISIBLE);
		break;
	    case SERVERERROR:
		setMessageText(getContext().getResources().getString(R.string.ahbase_servererror_title));
		setSubMessageText(getContext().getResources().getString(R.string.ahbase_servererror_desc));
		setIcon(R.drawable.ahbase_error_page_server_error_icon);
		setTryBtnVisible(View.VISIBLE);
		break;
	    case ERROR:
		setMessageText(getContext().getResources().getString(R.string.ahbase_error_title));
		setSubMessageText(getContext().getResources().getString(R.string.ahbase_error_desc));
		setIcon(R.drawable.ahbase_error_page_error_icon);
		setTryBtnVisible(View.VISIBLE);
		break;
	    case EMPTY:
		setMessageText(getContext().getResources().getString(R.string.ahbase_nodata_title));
		setSubMessageText(null);
		setIcon(R.drawable.ahbase_error_page_empty_icon);
		setTryBtnVisible(View.GONE);
		break;
	}
    }
}
