/*
 * A vertical list that turns requested permission names into title-and-content rows and slides
 * them down into view. Callers chain setPermissionSecurityDesc and setPermissions, then call show.
 * For each permission, show checks the caller's map first and otherwise uses
 * AhPermissionSecurityDescProvider. It drops duplicate beans, inflates one row per bean and
 * animates the view in after the next layout pass. The view stays INVISIBLE until that animation
 * starts.
 */
package com.briretec.ahpermission.security.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briretec.ahpermission.R;
import com.briretec.ahpermission.security.bean.AhPermissionSecurityDescBean;
import com.briretec.ahpermission.security.util.AhPermissionSecurityDescProvider;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 权限安全说明视图。
 */
public class AhPermissionSecurityDescView extends LinearLayout {

    /**
     * Optional per-instance overrides checked before the shared provider. When this is null, only
     * the provider is used.
     */
    private Map<String, AhPermissionSecurityDescBean> mSecurityDescMap;
    private String[] mPermissions;

    public AhPermissionSecurityDescView(@NonNull Context context) {
        super(context);
        init();
    }

    public AhPermissionSecurityDescView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AhPermissionSecurityDescView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rounds to the nearest pixel. At density 2.0, 16dp gives 16*2+0.5 = 32.5, which truncates to
     * 32.
     */
    private int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void init() {
        setOrientation(VERTICAL);
        // INVISIBLE rather than GONE keeps the view measured and laid out, so its height is known
        // when the slide-in animation starts.
        setVisibility(INVISIBLE);
    }

    private void showSecurityDesc(@NonNull Set<AhPermissionSecurityDescBean> descSet) {
        // One params object is reused for every row, so each row gets the same 16dp side margins
        // and 12dp bottom margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp2px(16);
        params.rightMargin = dp2px(16);
        params.bottomMargin = dp2px(12);
        // HashSet iteration order is unspecified, so rows may not follow the order of
        // mPermissions.
        for (AhPermissionSecurityDescBean bean : descSet) {
            View descView = inflate(getContext(), R.layout.ah_permission_security_description_view, null);
            TextView title = descView.findViewById(R.id.ah_perm_security_desc_title);
            TextView content = descView.findViewById(R.id.ah_perm_security_desc_content);
            title.setText(bean.title);
            content.setText(bean.content);
            addView(descView, params);
        }

        // Posting delays the animation until after the new rows are measured. Reading
        // getMeasuredHeight right away would give the height from before these rows were added.
        post(new Runnable() {
            @Override
            public void run() {
                showWithAnimation();
            }
        });
    }

    private void showWithAnimation() {
        // Starts one full height above its laid-out position and moves to zero over 350 ms, so a
        // 300px view slides down from -300.
        ObjectAnimator ani = ObjectAnimator.ofFloat(this, "translationY", -getMeasuredHeight(), 0);
        ani.setDuration(350);
        ani.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility changes only when the animation begins, so no frame shows the view
                // already in its final position.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        ani.start();
    }

    /**
     * A null or empty map is ignored and any previously set map is kept. Returns this so calls can
     * be chained.
     */
    public AhPermissionSecurityDescView setPermissionSecurityDesc(Map<String, AhPermissionSecurityDescBean> securityDescMap) {
        if (securityDescMap != null && securityDescMap.size() > 0) {
            this.mSecurityDescMap = securityDescMap;
        }
        return this;
    }

    public AhPermissionSecurityDescView setPermissions(String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            this.mPermissions = permissions;
        }
        return this;
    }

    /**
     * 显示Permission权限的说明。将传进来的Permission列表转换为 title - description 格式的UI清单。
     */
    public void show() {
        if (null == mPermissions || mPermissions.length <= 0) {
            setVisibility(View.INVISIBLE);
        } else {
            // A set, so permissions that share a bean instance, such as coarse and fine location,
            // produce one row.
            Set<AhPermissionSecurityDescBean> securityDescSet = new HashSet<>();
            for (String permission : mPermissions) {
                AhPermissionSecurityDescBean securityDesc = null;
                if (mSecurityDescMap != null) {
                    securityDesc = mSecurityDescMap.get(permission);
                }
                // The provider covers permissions missing from the custom map and returns its
                // default bean for unknown names.
                if (securityDesc == null) {
                    securityDesc = AhPermissionSecurityDescProvider.getSecurityDesc(permission);
                }
                if (securityDesc != null) {
                    securityDescSet.add(securityDesc);
                }
            }
            showSecurityDesc(securityDescSet);
        }
    }
}
