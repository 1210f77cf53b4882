/*
 * Shows and removes a floating guide tip. show inflates a bubble layout, picks its pointer
 * background from the AHTipViewType, fills in the text and adds it to a container at the given
 * margins. dismiss later takes it off its parent, triggered by the close icon or a 10-second
 * timer, whichever comes first; the later call finds no parent and does nothing.
 */
package com.briretec.client.uitils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretec.client.basecore.R;
import com.briretec.client.global.PageStack;
import com.taobao.selvodor.GlobalConfig;

/**
 * Description: 引导Tip管理类。
 */
public class AHTipViewUtil {
    /**
     * 移除
     *
     * @param view 引导图
     */
    public static void dismiss(View view) {
        // Removing through the parent makes repeated calls harmless, because getParent is null
        // after the first removal; the parent is assumed to be a ViewGroup.
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(view);
        }
    }

    /**
     * 获取背景
     *
     * @param viewType 引导图类型
     */
    private static int getBackgroundRes(AHTipViewType viewType) {
        int res = 0;
        // Switching on a null viewType throws NullPointerException. All twelve constants have a
        // case, so the default branch only leaves res at 0.
        switch (viewType) {
            case UP_LEFT:
                res = R.drawable.ah_base_tip_view_up_left_bg;
                break;
            case UP_RIGHT:
                res = R.drawable.ah_base_tip_view_up_right_bg;
                break;
            case UP_CENTER:
                res = R.drawable.ah_base_tip_view_up_center_bg;
                break;
            case LEFT_UP:
                res = R.drawable.ah_base_tip_view_left_up_bg;
                break;
            case LEFT_DOWN:
                res = R.drawable.ah_base_tip_view_left_down_bg;
                break;
            case LEFT_CENTER:
                res = R.drawable.ah_base_tip_view_left_center_bg;
                break;
            case DOWN_LEFT:
                res = R.drawable.ah_base_tip_view_down_left_bg;
                break;
            case DOWN_RIGHT:
                res = R.drawable.ah_base_tip_view_down_right_bg;
                break;
            case DOWN_CENTER:
                res = R.drawable.ah_base_tip_view_down_center_bg;
                break;
            case RIGHT_UP:
                res = R.drawable.ah_base_tip_view_right_up_bg;
                break;
            case RIGHT_DOWN:
                res = R.drawable.ah_base_tip_view_right_down_bg;
                break;
            case RIGHT_CENTER:
                res = R.drawable.ah_base_tip_view_right_center_bg;
                break;
            default:

                break;
        }
        return res;
    }

    /**
     * 显示引导图，10秒后自动移除
     *
     * @param activity   Activity
     * @param container  容器
     * @param viewType   AHTipViewType
     * @param text       文案
     * @param leftMargin leftMargin
     * @param topMargin  topMargin
     * @return 引导图
     */
    public static View show(Activity activity, ViewGroup container, final AHTipViewType viewType, String text, final int leftMargin, final int topMargin) {
        // Without a container the tip goes into the window's decor view and floats over the whole
        // page. The activity falls back to the top of PageStack, and if neither exists no tip is
        // shown and null is returned.
        if (container == null) {
            if (activity == null) {
                activity = PageStack.getInstance().getTopActivity();
            }
            if (activity == null) {
                return null;
            }
            container = (ViewGroup) activity.getWindow().getDecorView();
        }
        // Inflated with a null root, so the MarginLayoutParams below decide size and position. The
        // layout must contain the text and close ids, or the lookups below fail.
        final View tipVeiew = LayoutInflater.from(GlobalConfig.getApplication()).inflate(R.layout.ah_base_tip_util_layout, null);
        int res = getBackgroundRes(viewType);
        tipVeiew.setBackgroundResource(res);
        TextView textView = (TextView) tipVeiew.findViewById(R.id.text);
        textView.setText(text);
        ImageView isColosImg = (ImageView) tipVeiew.findViewById(R.id.close);
        isColosImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(tipVeiew);
            }
        });
        // The auto-dismiss runnable is posted before the view is added to the container.
        tipVeiew.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss(tipVeiew);
            }
        }, 10000);
        // Wrap-content size offset by the margins, which only take effect in containers whose
        // layout honours margins.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        container.addView(tipVeiew, lp);
        return tipVeiew;
    }

}
