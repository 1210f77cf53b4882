/*
 * Base DialogFragment whose window appearance comes from a Config stored in its arguments.
 * onCreate copies the Config fields into the fragment. onCreateView asks the subclass for its view
 * only once, blocks clicks from passing through to the mask, applies the background colour,
 * optionally wraps the view in a max-height container and caches it. onStart applies width,
 * height, dim amount, gravity, animation and outside-cancel to the window each time the fragment
 * starts. show() adds or re-shows the fragment through a transaction that tolerates state loss,
 * and dismissal reports to an optional listener.
 */
package com.briretec.client.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briretec.client.uicore.R;
import com.briretec.client.uitils.UIUtils;
import com.briretec.client.view.AHMaxHeightContainer;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AHBaseDialogFragment extends DialogFragment {

    /**
     * The Config must be stored under this key as a Serializable. A value of any other type is
     * ignored and the field defaults stay in place.
     */
    public static final String BUNDLE_CONFIG = "AHBaseDialogFragment.config";

    private static final String TAG = "AHBaseDialogFragment";

    public static final String GRAVITY_TOP = "top";
    public static final String GRAVITY_CENTER = "center";
    public static final String GRAVITY_BOTTOM = "bottom";

    @StringDef({GRAVITY_TOP, GRAVITY_CENTER, GRAVITY_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogGravity {

    }

    /**
     * Config is Serializable so it can travel in the arguments Bundle. setBgAlpha and
     * setMaxHeightPercent drop values outside their range. The width and height setters store any
     * value, and initParams checks the range when it applies them.
     */
    public static class Config implements Serializable {

        private float widthPercent;
        private float heightPercent;
        private String contentBgColor;
        /** 对话框背景透明度，默认0.5 */
        private float bgAlpha = 0.5f;
        /** 对话框的位置，默认位于中心位置 */
        private String dialogGravity = GRAVITY_CENTER;
        /**
         * This flag is applied through Dialog.setCanceledOnTouchOutside in initParams.
         */
        private boolean outCancelable = true;
        // (0, 1]
        private float maxHeightPercent;

        public Config setWidthPercent(@FloatRange(from = 0, to = 1, fromInclusive = false) float percent) {
            widthPercent = percent;
            return this;
        }

        public Config setHeightPercent(@FloatRange(from = 0, to = 1, fromInclusive = false) float percent) {
            heightPercent = percent;
            return this;
        }

        public Config setContentBgColor(String color) {
            contentBgColor = color;
            return this;
        }

        public Config setBgAlpha(@FloatRange(from = 0, to = 1) float alpha) {
            // Values outside [0,1] are ignored, so the previous alpha, which starts at 0.5, stays.
            if (alpha >= 0 && alpha <= 1) {
                bgAlpha = alpha;
            }

            return this;
        }

        public Config setDialogGravity(@DialogGravity String gravity) {
            dialogGravity = gravity;
            return this;
        }

        public Config setOutCancelable(boolean b) {
            outCancelable = b;
            return this;
        }

        public Config setMaxHeightPercent(@FloatRange(from = 0, to = 1, fromInclusive = false) float percent) {
            // A value of 0 or less is ignored, leaving 0, and 0 means no height cap in
            // onCreateView.
            if (percent > 0 && percent <= 1) {
                maxHeightPercent = percent;
            }
            return this;
        }

        public float getWidthPercent() {
            return widthPercent;
        }

        public float getHeightPercent() {
            return heightPercent;
        }

        public String getContentBgColor() {
            return contentBgColor;
        }

        public float getBgAlpha() {
            return bgAlpha;
        }

        public String getDialogGravity() {
            return dialogGravity;
        }

        public boolean isOutCancelable() {
            return outCancelable;
        }

        public float getMaxHeightPercent() {
            return maxHeightPercent;
        }
    }

    /**
     * These fields mirror the Config defaults. onCreate overwrites them only when a Config
     * argument is present.
     */
    private float widthPercent;
    private float heightPercent;
    private String contentBgColor;
    private float bgAlpha = 0.5f;
    private String dialogGravity = GRAVITY_CENTER;
    private boolean outCancelable = true;
    private float maxHeightPercent;

    /**
     * The cached root view is returned by every later onCreateView call.
     */
    private View contentView;

    private OnDismissListener onDismissListener;

    /**
     * Applies the window settings. It does nothing if the dialog or its window does not exist yet,
     * which is why onStart calls it.
     */
    private void initParams() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Clearing the decor padding makes the window's visible width match the
                    // computed width.
                    decorView.setPadding(0, 0, 0, 0);
                }
                // A transparent window background means only the content view's own background
                // shows.
                window.setBackgroundDrawable(new ColorDrawable(0));

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.dimAmount = bgAlpha;

                // Out-of-range values fall back to MATCH_PARENT. For example, 0.82 on a
                // 1080px-wide screen gives (int) 885.6, which is 885px.
                if (widthPercent <= 0 || widthPercent > 1) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams.width = (int) (UIUtils.getScreenWidth(getContext()) * widthPercent);
                }

                // An out-of-range height percent leaves the window's existing height unchanged.
                if (heightPercent > 0 && heightPercent <= 1) {
                    layoutParams.height = (int) (UIUtils.getScreenHeight(getContext()) * heightPercent);
                }

                // A null or empty gravity skips both gravity and animation. An unknown string
                // falls to default and gets only the center animation.
                if (!TextUtils.isEmpty(dialogGravity)) {
                    switch (dialogGravity) {
                        case GRAVITY_BOTTOM:
                            layoutParams.gravity = Gravity.BOTTOM;
                            window.setWindowAnimations(R.style.AHDialogBottomAnimation);
                            break;
                        case GRAVITY_TOP:
                            layoutParams.gravity = Gravity.TOP;
                            window.setWindowAnimations(R.style.AHDialogTopAnimation);
                            break;
                        case GRAVITY_CENTER:
                        // For center and unknown values the gravity field is left as it is, and
                        // only the animation is set.
                        default:
                            window.setWindowAnimations(R.style.AHDialogCenterAnimation);
                            break;
                    }
                }
                // The modified attributes have to be written back for the window to apply them.
                window.setAttributes(layoutParams);
            }
            dialog.setCanceledOnTouchOutside(outCancelable);
        }
    }

    @Override
    @CallSuper
    public void dismiss() {
        // Routing every dismiss through dismissAllowingStateLoss avoids the exception thrown when
        // dismissing after the host's state has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * 获取dialog展示的方位参数
     */
    @DialogGravity
    public String getDialogGravity() {
        return dialogGravity;
    }

    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable conf = bundle.getSerializable(BUNDLE_CONFIG);
            // The instanceof check rejects both null and foreign types.
            if(conf instanceof Config){
                Config config = (Config) conf;
                widthPercent = config.getWidthPercent();
                heightPercent = config.getHeightPercent();
                maxHeightPercent = config.getMaxHeightPercent();
                contentBgColor = config.getContentBgColor();
                bgAlpha = config.getBgAlpha();
                dialogGravity = config.getDialogGravity();
                outCancelable = config.isOutCancelable();
            }
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is built only on the first call. Later calls, for example when the view is
        // recreated, reuse the cached view and first detach it from its old parent, because a view
        // can have only one parent.
        if (contentView == null) {

            // createView must return a non-null view, or the setClickable call below throws a
            // NullPointerException.
            View createdView = createView(inflater, container, savedInstanceState);
            //屏蔽点击事件，防止遮罩层透传点击
            createdView.setClickable(true);
            createdView.setFocusable(true);

            if (!TextUtils.isEmpty(contentBgColor)) {
                try {
                    // Color.parseColor throws IllegalArgumentException for an unparseable string.
                    // The catch prints it and leaves the background unchanged.
                    createdView.setBackgroundColor(Color.parseColor(contentBgColor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cap is a share of the screen height, taken once when the view is built. For
            // example, 0.6 on a 2000px screen gives a 1200px maximum.
            if (maxHeightPercent > 0) {
                AHMaxHeightContainer maxHeightContainer = new AHMaxHeightContainer(createdView.getContext());
                maxHeightContainer.setMaxHeight((int) (UIUtils.getScreenHeight(createdView.getContext()) * maxHeightPercent));
                maxHeightContainer.addView(createdView);
                contentView = maxHeightContainer;
            } else {
                contentView = createdView;
            }
        } else {
            ViewParent parent = contentView.getParent();

            if(parent!=null){
                ViewGroup group = (ViewGroup) parent;
                group.removeView(contentView);
            }
        }

        return contentView;
    }

    @CallSuper
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener runs after the superclass has handled the dismissal, and it receives both
        // this fragment and the dialog.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this, dialog);
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();

        // Window settings are applied here because the dialog window exists by onStart. They are
        // reapplied on every start.
        initParams();
    }

    /**
     * 创建弹窗视图
     */
    public abstract View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState);

    /**
     * dialog关闭之后会触发该回调
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * 显示dialog
     */
    public void show(FragmentManager manager) {
        // A null manager makes show a no-op.
        if (manager == null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        // If the fragment is already added it is only shown again, rather than being added a
        // second time.
        if (isAdded()) {
            transaction.show(this);
        } else {
            // The tag is the current time in milliseconds as a string, so callers cannot find this
            // fragment by a fixed tag.
            transaction.add(this, String.valueOf(System.currentTimeMillis()));
        }
        // Committing with state loss lets show run after the host has saved its state, but the
        // transaction is not restored if the host is recreated.
        transaction.commitAllowingStateLoss();
    }

    public interface OnDismissListener {

        /**
         * 弹窗关闭后回调
         */
        void onDismiss(@NonNull AHBaseDialogFragment dialogFragment, @NonNull DialogInterface dialog);
    }

}
