/*
 * Creates AlertDialog builders that apply a default dialog style and restyle the dialog's built-in
 * views the first time it is shown. A caller's show listener is stored on the builder through
 * setOnShowListener and must be set before create(). create() wraps it in a StylizedOnShowListener
 * and then clears it, so later dialogs from the same builder do not get it. On each show, the
 * wrapper runs the caller's listener first, then looks up platform view ids by name to change the
 * title, divider, content width, message and buttons, with sizes from dp2px.
 */
package com.taobao.selvodor.utils;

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

import com.taobao.selvodor.common.R;

public class HoloAlertBuilderFactory {


    public static StylizedAlertBuilder createStylizedBuilder(Context context) {
        return new StylizedAlertBuilder(context);
    }

    public static class StylizedAlertBuilder extends AlertDialog.Builder {

        /**
         * Held only until the next create(); this is not the dialog's own listener, which create()
         * sets to the wrapper.
         */
        private DialogInterface.OnShowListener mOnShowListener;

        public StylizedAlertBuilder(Context context, int theme) {
            super(context, theme);
        }

        public StylizedAlertBuilder(Context context) {
            super(context, R.style.ddt_alert_dialog);
        }

        @Override
        public AlertDialog create() {
            AlertDialog d = super.create();

            // Installs the wrapper directly on the dialog, so a later setOnShowListener call on
            // the returned dialog would replace the styling.
            d.setOnShowListener(new StylizedOnShowListener(d, mOnShowListener));

            mOnShowListener = null;
            return d;
        }

        public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            mOnShowListener = onShowListener;
        }

        public class StylizedOnShowListener implements DialogInterface.OnShowListener {

            AlertDialog d;
            /**
             * Set after the first complete pass, so styling runs once per dialog while the
             * caller's listener still runs on every show.
             */
            boolean stylized = false;
            DialogInterface.OnShowListener onShowListener;

            public StylizedOnShowListener(AlertDialog d, DialogInterface.OnShowListener onShowListener) {
                this.d = d;
                this.onShowListener = onShowListener;
            }

            @Override
            public void onShow(DialogInterface iface) {
                if (onShowListener != null) {
                    onShowListener.onShow(iface);
                }
                try {
                    if (stylized) return;
                    // Views are found by their platform resource names at runtime, and each
                    // styling step runs only when its view is found.
                    int id = d.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                    TextView tv = (TextView) d.findViewById(id);
                    if (tv != null) {
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        // getContext() here belongs to the builder and is reached through the
                        // enclosing instance, because this inner class is not static.
                        tv.setTextColor(getContext().getResources().getColor(R.color.jk_green));

                        View titleParent = (View) tv.getParent();
                        titleParent.setMinimumHeight(dp2px(d.getContext(), 45));
                    }
                    id = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View div = d.findViewById(id);
                    if (div != null) {
                        div.setBackgroundColor(0xff23c2aa);
                        // This height is in raw pixels, not dp.
                        div.getLayoutParams().height = 2;
                    }
                    id = d.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
                    View ll = d.findViewById(id);
                    if (ll != null) {
                        WindowManager mWindowManager = (WindowManager) d.getContext().getSystemService(Context.WINDOW_SERVICE);
                        Display mDisplay = mWindowManager.getDefaultDisplay();
                        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                        mDisplay.getMetrics(mDisplayMetrics);
                        View parent = (View) ll.getParent();
                        // Gives the panel's parent a minimum width of four fifths of the screen,
                        // e.g. 864 px on a 1080 px wide display.
                        parent.setMinimumWidth(mDisplayMetrics.widthPixels * 4 / 5);
                    }
                    id = d.getContext().getResources().getIdentifier("android:id/message", null, null);
                    tv = (TextView) d.findViewById(id);
                    if (tv != null) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        tv.setTextColor(0xff666666);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tv.setMinimumHeight(dp2px(d.getContext(), 88));
                    }
                    id = d.getContext().getResources().getIdentifier("android:id/buttonPanel", null, null);
                    ViewGroup bb = (ViewGroup) d.findViewById(id);
                    if (bb != null) {
                        // 46 dp in pixels, e.g. 138 at density 3.0.
                        int h = dp2px(d.getContext(), 46);
                        // Expects the buttons as children of the panel's first child; other
                        // children such as spacers are skipped. Any cast or null failure is
                        // logged, stylized stays false, and styling is retried on the next show.
                        ViewGroup btnPanel = (ViewGroup) bb.getChildAt(0);
                        for (int i = 0; i < btnPanel.getChildCount(); i++) {
                            View child = btnPanel.getChildAt(i);
                            if (!(child instanceof Button)) continue;
                            Button btn = (Button) child;
                            btn.setMinimumHeight(h);
                            btn.setTextColor(d.getContext().getResources().getColor(R.color.colorPrimary));
                            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        }
                    }
                    stylized = true;
                } catch (Exception e) {
                    Log.w("HoloAlertBuilderFactory", "Dialog styling failed", e);
                }

            }
        }
    }

    public static int dp2px(Context ctx, int dp) {
        WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 45 dp
        // at density 1.5 is 67.5 and becomes 68.
        return (int) (dp * mDisplayMetrics.density + 0.5f);
    }
}
