/*
 * Builds AlertDialogs with a custom theme and restyles their framework views the first time they
 * are shown. create() installs a StylizedOnShowListener, which forwards each show to the caller's
 * listener. That listener then centers and colors the title, sets a 2 px divider, gives the panel
 * a minimum width of four fifths of the screen, and enlarges the message and the buttons. Any
 * listener must be passed through setOnShowListener before create(), which consumes it. dp2px
 * supplies the pixel sizes.
 */
package com.uc.alijkwebview.taobao.uihelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.uc.alijkwebview.R;

/**
 * 各场景的 dialog 对象构造类
 */
@SuppressWarnings("unused")
public class HoloAlertBuilderFactory {

//<editor-fold desc="public methods">

    /**
     * 构造自定义样式的对话框对象
     *
     * @param context 上下文
     *
     * @return 构造完毕的对话框对象
     */
    public static StylizedAlertBuilder createStylizedBuilder(Context context) {
        // Uses the constructor with the default dialog theme.
        return new StylizedAlertBuilder(context);
    }
    //</editor-fold>

//<editor-fold desc="inner classes">

    /**
     * dp 转 px
     *
     * @param context 上下文
     * @param dp      dp 单位
     *
     * @return px 单位
     */
    public static int dp2px(Context context, int dp) throws Throwable {
        // Rounds half up: 45 dp at density 2.75 gives 123.75 + 0.5, which becomes 124 px. It
        // declares Throwable, which is why onShow needs its outer catch.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = manager.getDefaultDisplay();
        com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(defaultDisplay, metrics);
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * 自定义样式的 AlertDialog
     */
    public static class StylizedAlertBuilder extends AlertDialog.Builder {

//<editor-fold desc="属性和初始化">

        /** 对话框显示动作监听对象,在对话框显示时会同步通知一份 */
        private DialogInterface.OnShowListener mOnShowListener;
        //</editor-fold>

//<editor-fold desc="自定义 OnShowListener">

        /**
         * 自定义{@link android.content.DialogInterface.OnShowListener}
         */
        public class StylizedOnShowListener implements DialogInterface.OnShowListener {
            /** 对话框对象 */
            AlertDialog dialog;
            /**
             * The caller's listener, taken from the builder at create time; may be null.
             */
            DialogInterface.OnShowListener onShowListener;

            /**
             * 构造方法
             *
             * @param dialog         AlertDialog 对象
             * @param onShowListener 显示动作监听对象
             */
            public StylizedOnShowListener(AlertDialog dialog, DialogInterface.OnShowListener onShowListener) {
                this.dialog = dialog;
                this.onShowListener = onShowListener;
            }

            /** 标识 */
            boolean stylized = false;

            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    try {
                        // 动态调整样式
                        if (onShowListener != null) {
                            // Forwarded on every show, before the one-time styling.
                            onShowListener.onShow(dialog);
                        }
                        // Styling runs until it completes once. stylized is set only at the end,
                        // so an exception part way through leaves it false and the next show
                        // reapplies everything from the start.
                        if (stylized) return;
                        // Framework view ids are resolved by full name at run time, and the null
                        // checks skip any part the current layout lacks.
                        int titleId = this.dialog.getContext().getResources()
                                .getIdentifier("android:id/alertTitle", null, null);
                        TextView title = (TextView) this.dialog.findViewById(titleId);
                        // 如果存在标题则把标题设置居中
                        if (title != null) {
                            title.setGravity(Gravity.CENTER);
                            // The unit is dp, so 18dp is not scaled by the user's font size
                            // setting.
                            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                            title.setTextColor(getContext().getResources().getColor(R.color.jk_green));
                            View cop = (View) title.getParent();
                            // The 45 dp minimum height goes on the title's parent, so the header
                            // band keeps that height even for short titles.
                            cop.setMinimumHeight(dp2px(this.dialog.getContext(), 45));
                        }
                        int titleDividerId = this.dialog.getContext().getResources()
                                .getIdentifier("android:id/titleDivider", null, null);
                        View titleDivider = this.dialog.findViewById(titleDividerId);
                        if (titleDivider != null) {
                            titleDivider.setBackgroundColor(0xff23c2aa);
                            // Raw pixels, not dp, so the divider is 2 px on every density.
                            titleDivider.getLayoutParams().height = 2;
                        }
                        // 设置整体显示区域
                        int topPanelId = this.dialog.getContext().getResources()
                                .getIdentifier("android:id/contentPanel", null, null);
                        View topPanel = this.dialog.findViewById(topPanelId);
                        if (topPanel != null) {
                            // Sets the content panel's parent to at least four fifths of the
                            // screen width, e.g. 1080 px gives 864 px.
                            Display d = ((WindowManager) this.dialog.getContext().getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay();
                            DisplayMetrics m = new DisplayMetrics();
                            com.alibaba.wireless.security.aopsdk.replace.android.view.Display.getMetrics(d, m);
                            ((View) topPanel.getParent()).setMinimumWidth(
                                    com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics.getwidthPixels(m) * 4 / 5);
                        }
                        // 设置对话框的提示消息内容
                        int contentId = this.dialog.getContext().getResources()
                                .getIdentifier("android:id/message", null, null);
                        TextView content = (TextView) this.dialog.findViewById(contentId);
                        if (content != null) {
                            content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                            content.setTextColor(0xff666666);
                            content.setGravity(Gravity.CENTER);
                            content.setMinimumHeight(dp2px(this.dialog.getContext(), 88));
                        }
                        // 设置按钮
                        int choicePanelId = this.dialog.getContext().getResources()
                                .getIdentifier("android:id/buttonPanel", null, null);
                        ViewGroup choicePanel = (ViewGroup) this.dialog.findViewById(choicePanelId);
                        if (choicePanel != null) {
                            int buttonHeight = dp2px(this.dialog.getContext(), 46);
                            // Assumes the button panel's first child is a ViewGroup whose children
                            // are all Buttons. A failed cast is an Exception, which the inner
                            // catch swallows, leaving stylized false.
                            ViewGroup buttonPanelParent = (ViewGroup) choicePanel.getChildAt(0);
                            for (int i = 0; i < buttonPanelParent.getChildCount(); i++) {
                                Button button = (Button) buttonPanelParent.getChildAt(i);
                                button.setMinimumHeight(buttonHeight);
                                button.setTextColor(
                                        this.dialog.getContext().getResources().getColor(R.color.jk_green));
                                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                            }
                        }
                        this.stylized = true;
                    } catch (Exception ignore) {
                    }
                } catch (Throwable t) {
                    // Only Throwables that are not Exceptions reach here, and sneakyThrow rethrows
                    // them unchanged. This catch is needed because dp2px declares Throwable, which
                    // onShow cannot declare.
                    throw sneakyThrow(t);
                }
            }

            // 在不声明受检异常的情况下重新抛出
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased, so the original object is thrown as is.
                // The RuntimeException return type only lets callers write throw sneakyThrow(t);
                // the method never returns.
                throw (T) thrown;
            }
        }
    //</editor-fold>

//<editor-fold desc="其他">

        /**
         * 构造方法
         *
         * @param context 上下文
         */
        public StylizedAlertBuilder(Context context) {
            super(context, R.style.ddt_alert_dialog);
        }

        /**
         * 构造方法
         *
         * @param context   上下文
         * @param themeResId 主题样式 Id
         */
        public StylizedAlertBuilder(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            // The styling listener takes the dialog's single show listener slot. Setting another
            // listener on the returned dialog would replace it and drop the styling.
            dialog.setOnShowListener(new StylizedAlertBuilder.StylizedOnShowListener(dialog, mOnShowListener));
            // Cleared so each listener is attached to one dialog; a later create() from the same
            // builder gets none unless one is set again.
            mOnShowListener = null;
            return dialog;
        }

        public void setOnShowListener(DialogInterface.OnShowListener listener) {
            // Only stored; it takes effect at the next create().
            mOnShowListener = listener;
        }

        }
    //</editor-fold>
}
