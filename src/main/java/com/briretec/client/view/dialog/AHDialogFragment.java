/*
 * Concrete dialog fragment whose content is a single white, rounded, vertical AHLinearLayout.
 * Builders fill that container through addView before showing, and createView then returns the
 * same container as the dialog's view. newInstance fixes the width at DIALOG_WIDTH_PERCENT and
 * passes the cancel flags through. MessageDialogBuilder supplies the content area from either a
 * custom view or message text.
 */
package com.briretec.client.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briretec.client.uicore.R;
import com.briretec.client.uitils.UIUtils;
import com.briretec.client.view.layout.AHLinearLayout;

/**
 * AHDialogFragment 内部的Dialog承载实现类，用于客户端提供一个可以装载视图实例的对话框，用于AH内部构建其他自定义语义的FragmentDialog
 */
public class AHDialogFragment extends AHBaseDialogFragment {

    /**
     * This width is passed as the Config width percent. For example, on a 1080px screen it gives a
     * window width of 885px.
     */
    public static final float DIALOG_WIDTH_PERCENT = 0.82f;

    /**
     * Created lazily by whichever runs first, addView or createView, so builders can add views
     * before the fragment is attached.
     */
    private AHLinearLayout mDialogContainer;

    /**
     * addView 将 view 按照 layoutParams 参数布局到dialog container中
     * @param view 待放入dialog中视图实例对象
     * @param layoutParams 待放入dialog中视图实例参数
     */
    public void addView(Context context, View view, ViewGroup.LayoutParams layoutParams) {
        // The builder's context is used here because getContext() may still be null before the
        // fragment is attached.
        ensureContainerCreate(context);
        if (null != mDialogContainer) {
            mDialogContainer.addView(view, layoutParams);
        }
    }

    /**
     * createView 创建 弹窗视图内容
     * @param inflater 视图资源解释
     * @param container 弹窗视图父级容器
     * @param savedInstanceState 储存的实例
     * @return 生成的弹窗视图
     */
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // In the builder flow the container already exists by now. If nothing was added, an empty
        // container is created and returned.
        ensureContainerCreate(getContext());

        return mDialogContainer;
    }

    /**
     * ensureContainerCreate 确保容器已经创建
     * @param context 系统上下文实例
     */
    private void ensureContainerCreate(Context context) {
        if (null == mDialogContainer) {
            mDialogContainer = new AHLinearLayout(context);
            mDialogContainer.setOrientation(LinearLayout.VERTICAL);
            mDialogContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            mDialogContainer.setBackgroundColor(Color.WHITE);
            // The 9dp radius is applied through AHLinearLayout's setRadius.
            mDialogContainer.setRadius(UIUtils.dip2px(context, 9));
        }
    }

    /**
     * newInstance 创建DialogFragment实例
     * @param isCancelable 客户端取消的取消信息透传，默认情况下输入true，如果不想让可取消则置false
     * @param outCancelable 外部点击取消信息透传，默认情况下输入true，如果不想让点击外部取消则置false
     * @return 返回生成的DialogFragment
     */
    public static AHDialogFragment newInstance(boolean isCancelable, boolean outCancelable) {
        AHDialogFragment fragment = new AHDialogFragment();

        Bundle bundle = new Bundle();
        // Only the outside-cancel flag and the width go into the Config. isCancelable is applied
        // directly through setCancelable.
        bundle.putSerializable(AHBaseDialogFragment.BUNDLE_CONFIG, new Config().setOutCancelable(
                outCancelable).setWidthPercent(DIALOG_WIDTH_PERCENT));
        fragment.setCancelable(isCancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static class MessageDialogBuilder extends AHBaseDialogBuilder<MessageDialogBuilder> {

        protected CharSequence mMessage;

        protected View mMessageView;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        @Nullable
        @Override
        public View onCreateContent(@NonNull Context context, @NonNull AHDialogFragment container) {
            // A custom view takes priority over message text. With neither, null is returned and
            // create() adds no content area.
            View messageView = null;
            if (null != mMessageView) {
                messageView = mMessageView;
            } else if (null != mMessage && mMessage.length() != 0) {
                TextView messageTextView = new TextView(context);
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                messageTextView.setTextColor(ContextCompat.getColor(context, R.color.ahui_dialog_message_text_color));
                messageTextView.setGravity(Gravity.CENTER);
                messageTextView.setText(mMessage);
                // The 25dp side padding matches the default title. The bottom padding of 28dp is
                // larger than the 24dp top.
                messageTextView.setPadding(UIUtils.dip2px(context, 25), UIUtils.dip2px(context, 24),
                        UIUtils.dip2px(context, 25), UIUtils.dip2px(context, 28));
                messageTextView.setLineSpacing(UIUtils.dip2px(context, 3), 1.0f);
                messageView = messageTextView;
            }

            return messageView;
        }

        /**
         * setMessage 设置message内容，message按照触发content默认实现布局。
         * 如果自定义了{@link #setMessageView(View)},则当前方法不生效
         *
         * @param message message的展示文本
         *
         * @return 返回自身，用于链式编程
         */
        public MessageDialogBuilder setMessage(CharSequence message) {
            // The message text is ignored whenever a message view is set, because onCreateContent
            // checks mMessageView first.
            mMessage = message;
            return this;
        }

        /**
         * setMessageView 设置自定义的Content其对应内容的View实例
         *
         * @param messageView 用于填充Dialog Content区域view的实例
         *
         * @return 返回自身，用于链式编程
         */
        public MessageDialogBuilder setMessageView(View messageView) {
            mMessageView = messageView;
            return this;
        }
    }
}
