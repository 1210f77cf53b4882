/*
 * One button in a dialog's action row. It holds the text, a style prop, an enabled flag and a
 * click listener. The builder calls buildActionView with the action's position; that call creates
 * a TextView coloured by the prop and routes clicks to the listener together with the container
 * and index. The prop must be set before buildActionView to affect colour. The listener is read at
 * click time, and setEnabled updates both the flag and the last built view.
 */
package com.briretec.client.view.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briretec.client.uicore.R;
import com.briretec.client.uitils.UIUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AHDialogAction {

    /**
     * ACTION_PROP_NEUTRAL 中性风格的action，使用默认文本颜色
     */
    public static final int ACTION_PROP_NEUTRAL = 1;

    /**
     * ACTION_PROP_NEGATIVE 负面风格（常用于取消）显示样式的action
     */
    public static final int ACTION_PROP_NEGATIVE = 2;

    /**
     * ACTION_PROP_POSITIVE 体现积极结果的action
     */
    public static final int ACTION_PROP_POSITIVE = 0;

    @IntDef(flag = true, value = {ACTION_PROP_NEUTRAL, ACTION_PROP_NEGATIVE, ACTION_PROP_POSITIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Prop {

    }

    /**
     * ActionListener action监听器，该接口提供action click事件回调
     */
    public interface ActionListener {

        /**
         * onClick action点击事件回调
         * @param container 由 {@link #onClick} 方法注册回调事件的 action所属的容器，参见{@link AHDialogFragment}
         * @param which action在actionLayout中的位置下标，从0开始依次递增，参见
         * {@link AHBaseDialogBuilder#onCreateActionLayout}
         */
        void onClick(@NonNull final AHDialogFragment container, int which);
    }

    /**
     * action的展示文本
     */
    private CharSequence mStr;

    /**
     * Neutral is the default and gets no explicit text colour.
     */
    private int mActionProp = ACTION_PROP_NEUTRAL;

    private ActionListener mOnClickListener;

    /**
     * Only the most recently built view is kept, so setEnabled reaches just that one.
     */
    private TextView mActionTextView;

    /**
     * action 是否可点击状态，默认true
     */
    private boolean mIsEnabled = true;

    /**
     * Action构造方法，根据Action显式文本字符串资源文件生成Action，其他内容默认
     * @param context 系统上下文实例，可通过该实例获取展示文本的资源文件中内容
     * @param stringResId Action的显式文本字符串资源文件
     */
    public AHDialogAction(Context context, int stringResId) {
        // The string is resolved once, at construction, from the given context's resources.
        this(context.getResources().getString(stringResId));
    }

    /**
     * Action构造方法，根据CharSequence生成Action 展示文本，其他内容都使用默认值
     * @param charSequence 展示文本对象
     */
    public AHDialogAction(CharSequence charSequence) {
        this(charSequence, (ActionListener) null);
    }

    /**
     * Action构造方法，根据字符串生成一个Action对象，可设定对应点击的事件
     * @param str action的展示文本
     * @param listener action的点击事件监听器
     */
    public AHDialogAction(@NonNull CharSequence str, @Nullable ActionListener listener) {
        mStr = str;
        mOnClickListener = listener;
    }

    /**
     * 根据Action对象build并生成对应的Action View组件，由父级容器统一管理
     * @param context 系统上下文实例，通过该实例获取设备相关资源引用
     * @param container 对应dialog实例对象
     * @param index action对于container中的下标顺序（0开始）
     * @return 返回生成的Action View，视觉呈现由功能和样式决定
     */
    public TextView buildActionView(Context context, @NonNull final AHDialogFragment container, final int index) {
        // Each call creates a new TextView and replaces mActionTextView, so earlier views stop
        // receiving setEnabled updates.
        mActionTextView = generateActionButton(context, mStr);
        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当Action是禁用状态下，不触发点击事件
                if (mOnClickListener != null && mActionTextView.isEnabled()) {
                    // The listener field is read at click time, so a listener set through onClick
                    // after building still fires. index is the action's position in the builder's
                    // list.
                    mOnClickListener.onClick(container, index);
                }
            }
        });

        return mActionTextView;
    }

    /**
     * getActionProp 获取这个action对应的action样式信息
     * @return 返回这个action的样式信息
     */
    public int getActionProp() {
        return mActionProp;
    }

    /**
     * onClick 注册监听action点击事件的回调事件
     * @param listener action点击事件的回调处理
     * @return action对象本身，用于构建链式编程
     */
    public AHDialogAction onClick(ActionListener listener) {
        mOnClickListener = listener;
        return this;
    }

    /**
     * prop 设置action的propType为设置值
     * @param prop action的性质，决定action所对应文本的展示样式，详见
     * {@link #ACTION_PROP_NEUTRAL}，{@link #ACTION_PROP_NEGATIVE}，{@link #ACTION_PROP_POSITIVE}
     * @return action自身，用于链式编程
     */
    public AHDialogAction prop(@AHDialogAction.Prop int prop) {
        mActionProp = prop;
        return this;
    }

    /**
     * setEnabled 设置这个action是否可点击
     * @param isEnabled 是否可点击，true代表可点击，反之为不可点击
     * @return 返回这个action自身
     */
    public AHDialogAction setEnabled(boolean isEnabled) {
        // When called before buildActionView, only the flag changes, and generateActionButton
        // applies it later.
        mIsEnabled = isEnabled;
        if (null != mActionTextView) {
            mActionTextView.setEnabled(isEnabled);
        }

        return this;
    }

    /**
     * generateActionButton 根据展示文本和上下文实例，生成对应的Action实例，文本颜色由action风格决定
     * @param context 系统上下文实例
     * @param text 展示文本对象
     * @return 构造出一个Action View对象
     */
    private TextView generateActionButton(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(UIUtils.dip2px(context, 10), 0, UIUtils.dip2px(context, 10), 0);
        view.setText(text);
        view.setClickable(true);
        view.setEnabled(mIsEnabled);
        // Only negative and positive get a colour; neutral and any other value keep the TextView's
        // default text colour.
        switch (mActionProp) {
            case ACTION_PROP_NEGATIVE:
                view.setTextColor(ContextCompat.getColor(context, R.color.ahui_dialog_negative_action_text_color));
                break;
            case ACTION_PROP_POSITIVE:
                view.setTextColor(ContextCompat.getColor(context, R.color.ahui_dialog_positive_action_text_color));
                break;
            default:
                break;
        }

        return view;
    }
}
