/*
 * Builds AlertDialog builders that use the AH_AlertDialog theme, and a builder subclass that
 * restyles the dialog's standard views when it is shown. StylizedAlertBuilder.create wraps any
 * listener set through its setOnShowListener in a StylizedOnShowListener. That listener runs the
 * wrapped listener and then finds the framework title, divider, content, message and button views
 * by resource name and adjusts their size, color and gravity. dp2px turns density-independent
 * sizes into pixels for the minimum heights.
 */
package com.briretec.client.factory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.briretec.client.uicore.R;

public class HoloAlertBuilderFactory {
	static public AlertDialog.Builder createHoloBuilder(Context context) {
		return new AlertDialog.Builder ( context, R.style.AH_AlertDialog );
	}

	static public StylizedAlertBuilder createStylizedBuilder(Context context) {
		return new StylizedAlertBuilder ( context );
	}

	/**
	 * Rounds dp times the display density to the nearest pixel: 45 dp at density 2.75 gives 123.75
	 * + 0.5 = 124.25, which truncates to 124. Any failure while reading the metrics is rethrown as
	 * a RuntimeException.
	 */
	static public int dp2px(Context context,int dp) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		try {
			com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(display, dm);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
		
		return (int) (dp * dm.density + 0.5f);
	}
	
	static public class StylizedAlertBuilder extends AlertDialog.Builder  {
		public StylizedAlertBuilder(Context context) {
			super(context,R.style.AH_AlertDialog);
		}

		public StylizedAlertBuilder(Context context, int theme) {
			super(context, theme);
		}

		/**
		 * Listener to wrap on the next create call. It must be set before create, which clears it
		 * so that a later create on the same builder does not reuse it.
		 */
		private DialogInterface.OnShowListener mOnShowListener;
		
		@Override
		public AlertDialog create() {
			AlertDialog d = super.create();
			
			d.setOnShowListener(new StylizedOnShowListener(d, mOnShowListener));

			mOnShowListener = null;
			
			return d;
		}
	
		/**
		 * One instance is attached to each created dialog, and its stylized flag stops the view
		 * changes from running again when the same dialog is shown a second time.
		 */
		public class StylizedOnShowListener implements DialogInterface.OnShowListener {
			DialogInterface.OnShowListener onShowListener;
			AlertDialog d;
			boolean stylized = false;

			public StylizedOnShowListener(AlertDialog d,DialogInterface.OnShowListener listener) {
				this.d = d;
				this.onShowListener = listener;
			}
			
			@Override
			public void onShow(DialogInterface dialog) {
				//先调用onShow方法，避免样式处理异常时跳过
				if(onShowListener!=null)
				{
					onShowListener.onShow(dialog);
				}
				try {
					if(stylized)
						return;

					int id = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
					TextView tv = (TextView) d.findViewById(id);
					if (tv != null) {
						tv.setGravity(Gravity.CENTER);
						// Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the title text is 18 dp.
						tv.setTextSize( 1, 18);
						tv.setTextColor(getContext().
								getResources().
								getColor(R.color.ah_color_base_primary));
						//标题最小高度45dp
						((View) tv.getParent()).setMinimumHeight(dp2px(d.getContext(),45));
					}

					id = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
					View title_divider = d.findViewById(id);
					//标题下方的分割线
					if (title_divider != null) {
						title_divider.setBackgroundColor(0xFF23C2AA);
						// Layout params are in pixels, so the divider is 2 pixels high at any
						// density.
						title_divider.getLayoutParams().height = 2;
					}

					id = d.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
					View contentPanel = d.findViewById(id);
					if (contentPanel != null) {
						DisplayMetrics dm = new DisplayMetrics();
						try {
							// The parent of the content panel gets a minimum width of four fifths
							// of the screen width in pixels, so 1080 gives 864. A RuntimeException
							// thrown here reaches the outer catch, which logs it and leaves
							// stylized false.
							com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(((WindowManager) d.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), dm);
							((View) contentPanel.getParent()).setMinimumWidth(com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(dm) * 4 / 5);
						} catch (Throwable t) {
							throw new RuntimeException(t);
						}
					}

					id = d.getContext().getResources().getIdentifier("android:id/message", null, null);
					TextView content = (TextView) d.findViewById(id);
					if (content != null) {
						content.setTextSize( 1, 16);
						content.setTextColor(0xFF666666);
						content.setGravity(Gravity.CENTER);
						//内容最小高度88dp
						content.setMinimumHeight(dp2px(d.getContext(),88));
					}

					id = d.getContext().getResources().getIdentifier("android:id/buttonPanel", null, null);
					ViewGroup bottomPanel = (ViewGroup) d.findViewById(id);
					if (bottomPanel != null) {
						int minHeight = dp2px(d.getContext(),46);
						// Styles the Buttons in the first child of the button panel; other
						// children such as spacers are skipped.
						ViewGroup btnPanel = (ViewGroup) bottomPanel.getChildAt(0);
						// If child 0 is not a ViewGroup, the cast above throws, and the outer
						// catch logs that too.
						for (int i = 0; i < btnPanel.getChildCount(); ++i) {
							if (!(btnPanel.getChildAt(i) instanceof Button)) continue;
							Button btn = (Button) btnPanel.getChildAt(i);
							btn.setMinimumHeight(minHeight);
							btn.setTextColor(d.getContext().getResources().getColor(R.color.ah_color_base_primary));
							btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						}
					}
					// Set only after every step has finished. An exception is logged and leaves
					// this false, so the next show tries again.
					stylized = true;
				} catch ( Exception e ) {
					Log.w("HoloAlertBuilderFactory", "Dialog styling failed", e);
				}
			}
			
		}

		public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
			mOnShowListener = onShowListener;
		}
	}

}
