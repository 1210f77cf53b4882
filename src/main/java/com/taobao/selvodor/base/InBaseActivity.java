/*
 * Base activity that registers itself as the current activity on each resume and supplies a custom
 * action bar. It also shows or hides a single reused spinner dialog for loading states.
 */
package com.taobao.selvodor.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.briretec.client.base.AHBaseActivity;
import com.briretec.client.base.view.IAHActionBar;
import com.briretec.llm.assistant.main.R;
import com.taobao.selvodor.utils.InspectionActivityManager;
import com.taobao.selvodor.view.AHInActionBar;
import com.taobao.diandian.util.AHLog;

public class InBaseActivity extends AHBaseActivity {


	/**
	 * Created lazily on the first showLoading call and kept for the activity's life, so repeated
	 * calls reuse one dialog with its listeners.
	 */
	private ProgressDialog mLoadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onResume() {
		// Registered before super.onResume, so the manager already points at this activity while
		// the parent resume logic runs.
		InspectionActivityManager.getInstance().setCurrentActivity(this);
		super.onResume();
	}

	public void onCreateHeadline() {
	}

	@Override
	public void showLoading() {
		if (mLoadingView == null) {
			mLoadingView = new ProgressDialog(this, R.style.Dialog);
			mLoadingView.setMessage("");
			mLoadingView
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The back key cancels the dialog but touches outside it do not. The key listener only
			// logs and returns false, so keys keep their default handling.
			mLoadingView.setCancelable(true);
			mLoadingView.setCanceledOnTouchOutside(false);
			mLoadingView.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

					AHLog.Logd(InBaseActivity.class.getSimpleName(),"onDismiss");
				}
			});
			mLoadingView.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					AHLog.Logd(InBaseActivity.class.getSimpleName(),"setOnKeyListener");
					return false;
				}
			});
			mLoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

					AHLog.Logd(InBaseActivity.class.getSimpleName(),"setOnCancelListener");
				}
			});
		}
		mLoadingView.show();
	}

	@Override
	public void dismissLoading() {
		// Does nothing when showLoading was never called.
		if (null != mLoadingView) {
			mLoadingView.dismiss();
		}
	}

	@Override
	public IAHActionBar getCustomActionBar() {
		// A new action bar instance is built on each call.
		return new AHInActionBar(this);
	}


}
