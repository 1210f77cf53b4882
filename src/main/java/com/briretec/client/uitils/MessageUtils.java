/*
 * Shows toasts and builds several styles of confirm, input, tip and progress dialogs. Every toast
 * request is wrapped in a ToastShower and posted to a handler on the main looper. That handler
 * cancels the previous toast held in the shared static theToast before showing the new one, so
 * toasts from this class replace each other and callers may post from any thread. Dialog builders
 * take button labels from their arguments and fall back to string resources or layout defaults
 * when a label is empty. The create and get methods return the dialog unshown, while the show
 * methods show it themselves.
 */
package com.briretec.client.uitils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics;
import com.briretec.client.designpattern.R;
import com.briretec.client.factory.HoloAlertBuilderFactory;
import com.taobao.selvodor.GlobalConfig;

public class MessageUtils {
	/**
	 * Most recent toast made by the handler, kept so that the next request or cancelToast can
	 * cancel it.
	 */
	private static Toast theToast;
	private static final int SHOW_TOAST = 1;
	/**
	 * Bound to the main looper so that toasts are built on the UI thread whatever thread called
	 * showToast; requests are handled in posting order.
	 */
	private final static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				ToastShower shower = (ToastShower) msg.obj;
				// Requests with no text or a negative duration are dropped. showToast(String)
				// turns null into "", so a null text ends here and nothing is shown.
				if (shower == null || TextUtils.isEmpty(shower.toastStrin)
						|| shower.time < 0) {
					return;
				}
				try {
					// The previous toast is cancelled first so that the new message replaces it at
					// once instead of waiting behind it; any failure is printed and ignored so the
					// new toast still shows.
					cancelToast();
				} catch (Exception e) {
					e.printStackTrace();
				}

				theToast = null;
				// Built on the application context, so the toast keeps no reference to an
				// activity.
				theToast = Toast.makeText(GlobalConfig.getApplication().getApplicationContext(),
								shower.toastStrin, shower.time);
				// Gravity and offsets apply only to requests from the five-argument showToast;
				// otherwise the platform's default position is kept.
				if (shower.customPosition) {
					theToast.setGravity(shower.gravity, shower.xOffset,
							shower.yOffset);
				}
				theToast.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared span instances applied to every message of the styled createDialog overload: dark
	 * gray text at 16, where the true flag makes the size a dip value.
	 */
	private static final ParcelableSpan SPAN_COLOR = new ForegroundColorSpan(
			Color.DKGRAY);

	private static final ParcelableSpan SPAN_SIZE = new AbsoluteSizeSpan(16,
			true);

	/**
	 * Does nothing before the first toast.
	 */
	public final static void cancelToast() {
		if (theToast != null) {
			theToast.cancel();
		}
	}

	/**
	 * Builds a stylized AlertDialog. The negative button exists only when cancelListener is
	 * non-null, and empty button texts fall back to the default confirm and cancel strings.
	 * Touching outside the dialog does not cancel it.
	 */
	public static AlertDialog createDialog(Context context, String title,
			CharSequence message, String confirmText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		HoloAlertBuilderFactory.StylizedAlertBuilder builder = HoloAlertBuilderFactory
				.createStylizedBuilder(context);
		if (cancelListener != null) {
			builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? context
					.getString(R.string.ahdesignpattern_dialog_cancel)
					: cancelText, cancelListener);
		}
		builder.setPositiveButton(TextUtils.isEmpty(confirmText) ? context
				.getString(R.string.ahdesignpattern_dialog_confirm)
				: confirmText, okListener);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Wraps the message in the gray 16 dip spans and delegates to the private layout dialog with
	 * the input field hidden. okListener is adapted to OnConfirmListener, and the input text it
	 * would receive is dropped.
	 */
	public static Dialog createDialog(Context context, String message,
			String confirmText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {

		SpannableStringBuilder sb = new SpannableStringBuilder(message);
		sb.setSpan(SPAN_COLOR, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		sb.setSpan(SPAN_SIZE, 0, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// -1 disables the length filter and false skips the keyboard; both matter only when the
		// input field is shown.
		return createDialog(context, sb, true, null, -1, false,
				confirmText, new OnConfirmListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							String inputText) {
						if (okListener != null) {
							okListener.onClick(dialog, which);
						}
					}
				}, cancelText, cancelListener);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 315 dp at density 1.5 gives 472.5 +
	 * 0.5 = 473 px.
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inflates the two-button layout at a fixed width of 315 dp, optionally with an input field.
	 * The confirm button does not dismiss the dialog; it passes the current input text to
	 * listener, which must dismiss it. The cancel button dismisses only when cancelListener is
	 * null; otherwise that listener is responsible.
	 */
	private static Dialog createDialog(Context context,
			CharSequence contentText, boolean hideInput, final String hint,
			final int maxInput, boolean autoShowKeyboard,
			String confirmBtnText, final OnConfirmListener listener,
			String cancelBtnText,
			final DialogInterface.OnClickListener cancelListener) {

		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		final Dialog dialog = new Dialog(context, R.style.AHDialogActivity);
		View v = LayoutInflater.from(context).inflate(
				R.layout.ah_dialog_two_bt, null);
		dialog.setContentView(v, new ViewGroup.LayoutParams(dpToPx(context,
				315), ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView contentTV = (TextView) dialog.findViewById(R.id.content);
		final EditText editor = (EditText) dialog.findViewById(R.id.editor);
		TextView confirmBtn = (TextView) dialog.findViewById(R.id.confirm_bt);
		TextView cancelBtn = (TextView) dialog.findViewById(R.id.cancel_bt);

		contentTV.setText(contentText);
		if (hideInput) {
			editor.setVisibility(View.GONE);
		} else {
			editor.setHint(hint);
			// A maxInput of zero or below leaves the field unlimited.
			if (maxInput > 0) {
				InputFilter pwdFilter = new InputFilter.LengthFilter(maxInput) {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						// Warns when the field already holds maxInput characters and new text is
						// being inserted; deletions pass an empty source and do not warn. The
						// parent LengthFilter still decides what is kept: with maxInput 10 and 10
						// characters present, typing one more returns an empty result and the
						// field stays at 10.
						if (dest.length() == maxInput
								&& !TextUtils.isEmpty(source)) {
							showToast(String.format("最多可输入%s个字", maxInput));
						}
						return super.filter(source, start, end, dest, dstart,
								dend);
					}
				};
				editor.setFilters(new InputFilter[] { pwdFilter });
			}

			// Focus and the keyboard request wait until the dialog is shown, and the 150 ms delay
			// lets the window take focus before showSoftInput is called on the editor.
			if (autoShowKeyboard) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {
						editor.requestFocus();
						editor.postDelayed(new Runnable() {
							@Override
							public void run() {
								imm.showSoftInput(editor, 0);
							}
						}, 150);
					}
				});
			}
		}

		// An empty label keeps the text from the layout.
		if (!TextUtils.isEmpty(confirmBtnText)) {
			confirmBtn.setText(confirmBtnText);
		}
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, Dialog.BUTTON_POSITIVE, editor
							.getText().toString());
				}
			}
		});

		if (!TextUtils.isEmpty(cancelBtnText)) {
			cancelBtn.setText(cancelBtnText);
		}
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cancelListener == null) {
					dialog.dismiss();
				} else {
					cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
				}
			}
		});

		return dialog;
	}

	/**
	 * Input dialog that opens the keyboard when shown. Empty button texts keep the layout's
	 * labels, and the null cancel listener makes cancel simply dismiss. listener receives the
	 * entered text and must dismiss the dialog itself.
	 */
	public static Dialog createDialogWithInput(Context context,
			String content, final String hint, final int maxLength,
			OnConfirmListener listener) {

		Dialog dialog = createDialog(context, content, false, hint, maxLength, true,
				"", listener, "", null);
		return dialog;
	}

	/**
	 * Inflates the alert layout at the screen width minus 60 dp. Each button dismisses the dialog
	 * before calling its listener. Without cancelListener, the cancel button and its divider are
	 * hidden, so only confirm remains.
	 */
	public static Dialog createNewStyleDialog(Context context, String title,
			CharSequence message, String confirmText,
			DialogInterface.OnClickListener okListener, String cancelText,
			DialogInterface.OnClickListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.BaseDialog);
		View v = LayoutInflater.from(context).inflate(R.layout.ah_alert_dialog,
				null);
		int width;
		try {
			width = DisplayMetrics.getwidthPixels(context.getResources()
					.getDisplayMetrics())
					- UIUtils.dip2px(context, 60);
		} catch (Throwable t) {
			// Any failure from the width lookup is rethrown unchecked, so callers need no throws
			// clause.
			throw new RuntimeException(t);
		}
		dialog.setContentView(v, new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView physTv = (TextView) dialog.findViewById(R.id.title);
		TextView contentTv = (TextView) dialog.findViewById(R.id.content);
		TextView certainBt = (TextView) dialog.findViewById(R.id.confirm_bt);
		TextView cancelBt = (TextView) dialog.findViewById(R.id.cancel_bt);
		if (TextUtils.isEmpty(title)) {
			physTv.setVisibility(View.GONE);
		} else {
			physTv.setText(title);
		}

		contentTv.setText(message);
		if (!TextUtils.isEmpty(confirmText)) {
			certainBt.setText(confirmText);
		}
		certainBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (okListener != null) {
					okListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
				}
			}
		});

		if (cancelListener != null) {
			cancelBt.setText(TextUtils.isEmpty(cancelText) ? context
					.getString(R.string.ahdesignpattern_dialog_cancel)
					: cancelText);
			cancelBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (cancelListener != null) {
						cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
					}
				}
			});
		} else {
			dialog.findViewById(R.id.confirm_bt_divider).setVisibility(
					View.GONE);
			cancelBt.setVisibility(View.GONE);
		}
		return dialog;
	}

	/**
	 * Translucent tip dialog that is dismissed by tapping the attention layout. The tip line is
	 * hidden when tip is empty and set visible otherwise, so no layout default is relied on.
	 */
	public static Dialog createTipDialog(Context context, String title,
			String tip, String content) {
		final Dialog dialog = new Dialog(context, R.style.AH_translucent);
		dialog.setContentView(R.layout.ahui_tip_dialog);
		dialog.findViewById(R.id.attention_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		TextView titleTv = (TextView) dialog.findViewById(R.id.attention_tip_title);
		TextView tipTv = (TextView) dialog.findViewById(R.id.attention_tip_tip);
		TextView contentTv = (TextView) dialog.findViewById(R.id.attention_tip_content);
		titleTv.setText(title);
		if (TextUtils.isEmpty(tip)) {
			tipTv.setVisibility(View.GONE);
		} else {
			tipTv.setVisibility(View.VISIBLE);
			tipTv.setText(tip);
		}
		contentTv.setText(content);
		return dialog;
	}

	/**
	 * Returns an indeterminate progress dialog without showing it; the caller shows and dismisses
	 * it.
	 */
	public static ProgressDialog getProgressDialog(Context context,
			String msg) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	/**
	 * Builds and immediately shows an AlertDialog around view. The same listener serves both
	 * buttons, so it must tell them apart by its which argument. The negative button is added only
	 * when negativeStr is non-empty.
	 */
	public static void showCustomDialog(Context context, String title,
			View view, String positiveStr, String negativeStr,
			DialogInterface.OnClickListener listener, boolean isCancelable) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setView(view)
				.setPositiveButton(positiveStr, listener)
				.setCancelable(isCancelable);
		if (!TextUtils.isEmpty(negativeStr)) {
			builder.setNegativeButton(negativeStr, listener);
		}

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Inflates layoutId without a parent and shows it through showCustomDialog.
	 */
	public static void showCustomeDialog(Context context, String title,
			int layoutId, String positiveStr, String negativeStr,
			DialogInterface.OnClickListener listener, boolean isCancelable) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(layoutId, null);
		showCustomDialog(context, title, v, positiveStr, negativeStr, listener,
				isCancelable);
	}

	/**
	 * Shows a new-style dialog with the default confirm and cancel labels; the cancel button
	 * appears only when cancelListener is non-null.
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener cancelListener) {
		Dialog toDialog = createNewStyleDialog(context, title, msg,
				context.getString(R.string.ahdesignpattern_dialog_confirm), listener,
				context.getString(R.string.ahdesignpattern_dialog_cancel), cancelListener);
		toDialog.show();
	}

	/**
	 * With hasCancel set, the cancel listener only dismisses. The null cancel text then makes
	 * createNewStyleDialog use the default cancel label.
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener, boolean hasCancel) {
		Dialog toDialog = createNewStyleDialog(context, title, msg,
				context.getString(R.string.ahdesignpattern_dialog_confirm),
				listener, null,
				hasCancel ? new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} : null);
		toDialog.show();
	}

	/**
	 * Same as the overload above, but with a label supplied by the caller; an empty confirmStr
	 * keeps the layout's confirm label.
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener, String confirmStr,
			boolean hasCancel) {
		Dialog toDialog = createNewStyleDialog(context, title, msg, confirmStr,
				listener, null,
				hasCancel ? new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				} : null);
		toDialog.show();
	}

	/**
	 * A resource id of zero or below selects the default ddt_confirm2 string.
	 */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener listener, int confirmStrRes,
			boolean hasCancel) {
		// the cancel button is shown only when hasCancel is set
		showDialog(context, title, msg, listener, context
				.getString(confirmStrRes <= 0 ? R.string.ddt_confirm2
						: confirmStrRes), hasCancel);
	}

	/**
	 * Resource ids of zero or below fall back to ddt_confirm2 and ddt_cancel. The cancel button is
	 * shown only when cancelListener is non-null, even though a label is always resolved.
	 */
	public static void showDialog(Context context, String title, String message,
			int confirmResId, int cancelResId,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		Dialog tmp = createNewStyleDialog(
				context,
				title,
				message,
				context.getString((confirmResId <= 0) ? R.string.ddt_confirm2
						: confirmResId),
				okListener,
				context.getString((cancelResId <= 0) ? R.string.ddt_cancel
						: cancelResId), cancelListener);
		tmp.show();
	}

	/**
	 * Resource-id form of the stylized AlertDialog: ids of zero or below pick ddt_confirm2 and
	 * ddt_cancel, and the negative button is added only with a cancelListener.
	 */
	public static AlertDialog createDialog(Context context, String title,
			CharSequence message, int confirmResId,
			DialogInterface.OnClickListener okListener, int cancelResId,
			DialogInterface.OnClickListener cancelListener) {
		HoloAlertBuilderFactory.StylizedAlertBuilder builder = HoloAlertBuilderFactory
				.createStylizedBuilder(context);
		if (cancelListener != null) {
			builder.setNegativeButton((cancelResId <= 0) ? R.string.ddt_cancel
					: cancelResId, cancelListener);
		}
		builder.setPositiveButton((confirmResId <= 0) ? R.string.ddt_confirm2
				: confirmResId, okListener);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Shows text as a long toast through the handler.
	 */
	public final static void showToast(Context context, String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	/**
	 * Resolves respId against the application context before posting.
	 */
	public final static void showToast(int respId, int duration) {
		showToast(GlobalConfig.getApplication().getApplicationContext().getString(respId), duration);
	}

	/**
	 * Null becomes an empty string, which the handler then drops, so nothing is shown for null or
	 * empty text.
	 */
	public final static void showToast(String text) {
		showToast(GlobalConfig.getApplication().getApplicationContext(),
				TextUtils.isEmpty(text) ? "" : text);
	}

	/**
	 * Posts the request to the main-thread handler, so it may be called from any thread; the toast
	 * appears once the main looper handles the message.
	 */
	public final static void showToast(String text, int duration) {
		mHandler.obtainMessage(SHOW_TOAST, new ToastShower(text, duration))
				.sendToTarget();
	}

	/**
	 * Marks the request as positioned so that the handler applies the gravity and offsets.
	 */
	public final static void showToast(String text, int duration, int gravity,
			int xOffset, int yOffset) {
		ToastShower shower = new ToastShower(text, duration);
		shower.gravity = gravity;
		shower.xOffset = xOffset;
		shower.yOffset = yOffset;
		shower.customPosition = true;
		mHandler.obtainMessage(SHOW_TOAST, shower).sendToTarget();
	}

	/**
	 * Confirm callback of the layout dialogs; inputText is the editor's content and is passed even
	 * when the editor is hidden.
	 */
	public interface OnConfirmListener {
		void onClick(DialogInterface dialog, int which, String inputText);
	}

	/**
	 * Carries one toast request from showToast to the handler; the position fields are read only
	 * when customPosition is true.
	 */
	public static class ToastShower {
		public ToastShower(String toastStrin, int time) {
			super();
			this.toastStrin = toastStrin;
			this.time = time;
		}

		String toastStrin;
		int time;
		boolean customPosition;
		int gravity;
		int xOffset;
		int yOffset;
	}

}
