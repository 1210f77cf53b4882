/*
 * Builds an AHDialogFragment from a title, subclass-supplied content and a row of action buttons.
 * The setters only record state. create() calls the title, content and action-layout hooks in that
 * order and gives each returned view a fallback id. It then stacks the views vertically in the
 * fragment's container, with a thin divider placed before the action row. show() is create()
 * followed by showing the result, and every create() makes a new fragment that replaces
 * mDialogFragment.
 */
package com.briretec.client.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.briretec.client.uicore.R;
import com.briretec.client.uitils.UIUtils;
import com.briretec.client.view.layout.AHLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * AHBaseDialogBuilder 是Dialog的Builder抽象类，可通过继承增加更多ui样式效果
 */
public abstract class AHBaseDialogBuilder<T extends AHBaseDialogBuilder> {

    /**
     * mTitle 弹窗标题
     */
    protected CharSequence mTitle;

    /**
     * mActions 弹窗底部 Actions
     */
    protected List<AHDialogAction> mActions = new ArrayList<>();

    /**
     * mCancelable 是否可点击 Dialog客户端 取消
     */
    private boolean mCancelable = true;

    /**
     * mCanceledOnTouchOutside 是否可点击触摸外侧，外侧取消
     */
    private boolean mCanceledOnTouchOutside = true;

    /**
     * mDialogFragment AHDialogFragment实例，用户可以调用 @see {@link AHDialogFragment#dismiss} 以dismiss当前弹窗
     */
    private AHDialogFragment mDialogFragment;

    /**
     * mContext Builder上下文
     */
    private Context mContext;

    /**
     * The stored context is the one handed to every view hook in create().
     */
    public AHBaseDialogBuilder(Context context) {
        mContext = context;
    }

    /**
     * addAction 增加一个中性风格的actionItem
     * @param stringResId actionItem展示文本
     * @param listener 点击事件监听器，如果为null则点击不触发回调
     * @return Builder对象，用于链式编程
     */
    public T addAction(CharSequence stringResId, AHDialogAction.ActionListener listener) {
        // Actions added without a style are neutral, so they keep the TextView's default text
        // colour.
        return addAction(stringResId, AHDialogAction.ACTION_PROP_NEUTRAL, listener);
    }

    /**
     * addAction 增加一个action实例
     * @param stringResId actionItem展示文本
     * @param actionProp {@link AHDialogAction.Prop} action风格样式
     * @param listener 点击事件监听器，如果为null则点击不触发回调
     * @return Builder对象，用于链式编程
     */
    public T addAction(CharSequence stringResId, @AHDialogAction.Prop int actionProp,
            AHDialogAction.ActionListener listener) {
        // Actions keep their insertion order. That order becomes the index passed as which to the
        // click callback.
        AHDialogAction action = new AHDialogAction(stringResId).prop(actionProp).onClick(listener);
        mActions.add(action);
        // This unchecked cast relies on subclasses binding T to themselves, as
        // MessageDialogBuilder does.
        return (T) this;
    }

    /**
     * create 创建 dialog，该方法会生成 {@link AHDialogFragment} 并将 {@link #onCreateTitle} {@link #onCreateContent},
     * {@link #onCreateActionLayout} 挂接到 container 上。任何未提供自定义实现的部分，将不被放入container显示范畴之内。他们依次被包含
     * 在了 container 之内，且顺序不会变化
     */
    @SuppressLint({"InflateParams"})
    public AHDialogFragment create() {
        // The cancel flags are copied into the fragment here, so setters called after create() do
        // not affect a fragment that already exists.
        mDialogFragment = AHDialogFragment.newInstance(mCancelable, mCanceledOnTouchOutside);

        Context context = mContext;
        // All three hooks run even when their views are later dropped. For example, the title view
        // is built even when no title is set.
        View title = onCreateTitle(context, mDialogFragment);
        View content = onCreateContent(context, mDialogFragment);
        View actionLayout = onCreateActionLayout(context, mDialogFragment);

        // An id is filled in only where the hook left none. The default title sets its own id
        // first.
        checkAndSetId(title, R.id.ahui_dialog_title_id);
        checkAndSetId(content, R.id.ahui_dialog_content_id);
        checkAndSetId(actionLayout, R.id.ahui_dialog_action_layout_id);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The title row is skipped when mTitle is empty, even though onCreateTitle always returns
        // a view. A builder that never had a non-empty title therefore shows no title row.
        if (null != title && !TextUtils.isEmpty(mTitle)) {
            mDialogFragment.addView(context, title, layoutParams);
        }

        if (null != content) {
            mDialogFragment.addView(context, content, layoutParams);
        }

        // This 0.5dp separator is added in every case, even when there is no content and no
        // actions.
        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#eeeeee"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                UIUtils.dip2px(context, 0.5f));
        mDialogFragment.addView(context, divider, dividerParams);

        if (null != actionLayout) {
            mDialogFragment.addView(context, actionLayout, layoutParams);
        }

        return mDialogFragment;
    }

    /**
     * onCreateActionLayout 生成Action Layout，是所有Action的容器。
     * Action之间由灰色分割线隔开
     * @param context 系统上下文实例
     * @param container dialog实例{@link AHDialogFragment}
     * @return 生成的ActionLayout实例，没有Action则空
     */
    @Nullable
    public View onCreateActionLayout(@NonNull Context context, @NonNull final AHDialogFragment container) {

        int count = mActions.size();

        // With no actions the method returns null, and create() then adds no action row.
        if (count > 0) {
            AHLinearLayout actionParent = new AHLinearLayout(context);
            actionParent.setOrientation(LinearLayout.HORIZONTAL);
            actionParent.setGravity(Gravity.CENTER);

            // This 50dp value is used both as the height of each action cell and as the height of
            // each vertical divider.
            int dividerHeight = UIUtils.dip2px(context, 50);

            for (int i = 0; i < count; i++) {
                final AHDialogAction action = mActions.get(i);

                // Width 0 with weight 1 splits the row evenly between actions. For example, two
                // actions each get half of what remains after the 0.5dp divider.
                LinearLayout.LayoutParams adtLayoutParams = new LinearLayout.LayoutParams(0, dividerHeight, 1.0f);

                // The loop index i is what the action's listener later receives as which.
                TextView actionView = action.buildActionView(context, container, i);
                actionParent.addView(actionView, adtLayoutParams);

                // 需要在action中间分割线
                if (i < count - 1) {
                    // Dividers go only between neighbours, so n actions give n-1 dividers.
                    View divider = new View(context);
                    divider.setBackgroundColor(Color.parseColor("#eeeeee"));
                    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(UIUtils
                            .dip2px(context, 0.5f), dividerHeight, 0f);
                    actionParent.addView(divider, dividerParams);
                }
            }

            return actionParent;
        }

        return null;
    }

    /**
     * getContext 获取Builder上下文
     * @return 系统上下文实例
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * onCreateTitle 生成Title，title一般放置在content之上
     * @param context 系统上下文实例
     * @param container dialog实例{@link AHDialogFragment}
     * @return 生成的Title实例
     */
    @Nullable
    public View onCreateTitle(@NonNull Context context, @NonNull AHDialogFragment container) {
        TextView titleTextView = new TextView(context);
        // Setting the id here means checkAndSetId in create() leaves it unchanged.
        titleTextView.setId(R.id.ahui_dialog_title_id);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(ContextCompat.getColor(context, R.color.ahui_dialog_title_text_color));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        // mTitle may be null at this point. The view is still built, but create() discards it.
        titleTextView.setText(mTitle);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTextView.setPadding(UIUtils.dip2px(context, 25), UIUtils.dip2px(context, 24),
                UIUtils.dip2px(context, 25), 0);
        titleTextView.setLineSpacing(UIUtils.dip2px(context, 2), 1.0f);
        return titleTextView;
    }

    /**
     * onCreateContent 由子类实现类型对应的Content生成，该接口由子类实现以生成不同风格的Content
     * @param context 系统上下文实例
     * @param container dialog实例{@link AHDialogFragment}
     * @return 生成的Content实例，可以为null
     */
    @Nullable
    public abstract View onCreateContent(@NonNull Context context, @NonNull final AHDialogFragment container);

    /**
     * setCancelable 设置 Dialog是否可以点击 客户端取消
     * @param cancelable 是否可点击客户端取消
     * @return Builder对象，用于链式编程
     */
    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    /**
     * setCanceledOnTouchOutside 设置 DIalog是否可以点击 外侧取消
     * @param cancel 是否可客户端外侧取消
     * @return Builder对象，用于链式编程
     */
    public T setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return (T) this;
    }

    /**
     * setTitle 设置Title
     * @param charSequence 弹窗Title内容
     * @return Builder对象，用于链式编程
     */
    public T setTitle(CharSequence charSequence) {
        // A null or empty title is ignored and the previous title is kept, so setTitle cannot
        // clear a title once it is set.
        if (charSequence != null && charSequence.length() > 0) {
            mTitle = charSequence;
        }
        return (T) this;
    }

    /**
     * show 构建并展示 Dialog
     * @param fragmentManager Fragment 管理者
     * @return {@link AHDialogFragment} 使用Fragment方式实现Dialog显示
     */
    public AHDialogFragment show(FragmentManager fragmentManager) {
        // Each call builds a fresh fragment through create(), so calling show twice produces two
        // separate dialogs.
        AHDialogFragment dialogFragment = this.create();
        dialogFragment.show(fragmentManager);
        return dialogFragment;
    }

    /**
     * checkAndSetId 给View设置id，仅当View id为未设置情况下才生效，否则不生效
     * @param view 需要设置id的View对象
     * @param resId id的资源文件显式声明
     */
    private void checkAndSetId(@Nullable View view, int resId) {
        // A view that already has an id, such as one from a custom hook, keeps it.
        if (null != view && view.getId() == View.NO_ID) {
            view.setId(resId);
        }
    }

}
