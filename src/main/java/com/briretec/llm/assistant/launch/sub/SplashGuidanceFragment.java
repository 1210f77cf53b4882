/*
 * Shows a three-page swipeable guide of full-screen images, with a row of indicator bars and a
 * single button that moves through the pages. onViewCreated attaches the inner adapter to a
 * ViewPager2, builds one indicator per image, and registers a page callback. During a swipe the
 * callback stretches the indicators, and on the last page it swaps the button label and hides the
 * arrow. The callback and the click handler share currentPosition: the callback records the
 * selected page, and the handler reads it to either move forward one page or, on the last page,
 * post OperationEvent code 2 on the default EventBus.
 */
package com.briretec.llm.assistant.launch.sub;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.wireless.security.aopsdk.replace.android.view.Display;
import com.briretec.inspect.eventbus.OperationEvent;
import com.briretec.llm.assistant.R;
import com.briretec.llm.assistant.launch.SplashDisplayHelper;
import com.briretec.llm.assistant.main.utils.DarkImageOverlay;

import de.greenrobot.event.EventBus;

public class SplashGuidanceFragment extends Fragment {

    /**
     * The length of this array sets the page count, the indicator count and the last-page checks,
     * so adding a drawable adds a page and an indicator with no other change.
     */
    private static final int[] GUIDE_IMAGES = {
            R.drawable.ah_aic_guide_page_1,
            R.drawable.ah_aic_guide_page_2,
            R.drawable.ah_aic_guide_page_3
    };

    private ViewPager2 viewPager;
    private View[] indicators;
    private LinearLayout llIndicator;
    private TextView tvEnter;
    private View ifArrow;
    /**
     * Written only in onPageSelected and starts at 0 to match the pager's first page, so a click
     * before any selection advances from page 0 to page 1.
     */
    private int currentPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_guidance, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewpager);
        llIndicator = view.findViewById(R.id.ll_indicator);
        tvEnter = view.findViewById(R.id.tv_enter);
        ifArrow = view.findViewById(R.id.if_arrow);

        viewPager.setAdapter(new GuideAdapter());

        // The indicators array must exist before the page callback is registered, because
        // updateIndicatorsWithOffset loops over it and would fail on null.
        setupIndicators();

        // 使用 onPageScrolled 实现指示器的平滑过渡动画
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while dragging, with position as the left-hand page and
                // positionOffset between 0 and 1.
                updateIndicatorsWithOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Passing offset 0 below snaps the selected indicator to full width and every
                // other one to inactive width, which clears partial widths left by the last scroll
                // frame.
                currentPosition = position;
                // 确保最终状态正确
                updateIndicatorsWithOffset(position, 0);

                // Only the last page shows the closing label and hides the arrow; swiping back to
                // any earlier page restores the next-page label and the arrow.
                if (position == GUIDE_IMAGES.length - 1) {
                    tvEnter.setText("开启循证医学之旅");
                    ifArrow.setVisibility(View.GONE);
                } else {
                    tvEnter.setText("下一页");
                    ifArrow.setVisibility(View.VISIBLE);
                }
            }
        });

        view.findViewById(R.id.ll_enter).setOnClickListener(this::onEnterClicked);
    }

    private void onEnterClicked(View view) {
        // setCurrentItem with smooth scrolling triggers the page callback, which updates
        // currentPosition, so the field is not changed here.
        if (currentPosition == GUIDE_IMAGES.length - 1) {
            // 最后一页，发送完成事件
            EventBus.getDefault().post(new OperationEvent(2));
        } else {
            // 切换到下一页
            viewPager.setCurrentItem(currentPosition + 1, true);
        }
    }

    /**
     * Forces the view to fill its parent, picks a scale type and then applies the night overlay;
     * getLayoutParams must be non-null, which the adapter ensures by setting params before
     * calling.
     */
    private void preparePromoView(View targetView) {
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        targetView.setLayoutParams(layoutParams);

        if (targetView instanceof ImageView) {
            ((ImageView) targetView).setScaleType(resolvePromoScaleType());
        }
        DarkImageOverlay.applyIfNight(targetView);
    }

    private ImageView.ScaleType resolvePromoScaleType() {
        // No bitmap size is known when the page view is created, so zeros are passed and the
        // choice rests on screen size alone.
        return resolvePromoScaleType(0, 0);
    }

    private ImageView.ScaleType resolvePromoScaleType(int bitmapWidth, int bitmapHeight) {
        try {
            Point screenSize = new Point();
            // Fills screenSize with the full display size, which is read back through the matching
            // Point accessors below.
            Display.getRealSize(requireActivity().getWindowManager().getDefaultDisplay(), screenSize);
            // The first two arguments are always 0 because guide images carry no metadata; only a
            // FIT_END result maps to FIT_END, and every other mode becomes FIT_CENTER.
            SplashDisplayHelper.ScaleMode mode = SplashDisplayHelper.resolveScaleMode(
                    0, 0,
                    bitmapWidth, bitmapHeight,
                    com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.getx(screenSize),
                    com.alibaba.wireless.security.aopsdk.replace.android.graphics.Point.gety(screenSize)
            );
            return mode == SplashDisplayHelper.ScaleMode.FIT_END
                    ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_CENTER;
        } catch (Throwable t) {
            // Any failure, including requireActivity throwing while the fragment is detached, is
            // rethrown as the same object.
            throw sneakyThrow(t);
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to the erased type variable lets a checked Throwable escape without a throws
        // clause; the RuntimeException return type lets callers write throw sneakyThrow(t), so the
        // compiler treats the catch block as ending there.
        throw (T) t;
    }

    private void setupIndicators() {
        indicators = new View[GUIDE_IMAGES.length];
        // Applied on both sides, so adjacent indicators end up 8dp apart.
        int margin = dpToPx(4);

        for (int i = 0; i < GUIDE_IMAGES.length; i++) {
            View indicator = new View(requireContext());
            // Only the first indicator starts active at 32dp wide and the rest at 10dp, matching
            // the pager's initial page 0.
            boolean isActive = (i == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(isActive ? 32 : 10),
                    dpToPx(10)
            );
            params.setMargins(margin, 0, margin, 0);
            indicator.setLayoutParams(params);
            // The Boolean tag is read back in updateIndicatorsWithOffset to tell whether the
            // background needs swapping.
            indicator.setTag(isActive); // 使用tag记录当前状态，避免频繁重设背景
            indicator.setBackgroundResource(
                    isActive ? R.drawable.ah_aic_indicator_active : R.drawable.ah_aic_indicator_inactive
            );
            llIndicator.addView(indicator);
            indicators[i] = indicator;
        }
    }

    private void updateIndicatorsWithOffset(int position, float offset) {
        int activeWidth = dpToPx(32);
        int inactiveWidth = dpToPx(10);

        for (int i = 0; i < indicators.length; i++) {
            float ratio = 0;
            if (i == position) {
                ratio = 1 - offset;
            } else if (i == position + 1) {
                ratio = offset;
            }

            // Example at density 2, where active is 64px and inactive is 20px: at position 0 with
            // offset 0.25, indicator 0 gets ratio 0.75, giving 20 + 44 * 0.75 = 53px; indicator 1
            // gets ratio 0.25, giving 31px; all others stay at 20px.
            int width = (int) (inactiveWidth + (activeWidth - inactiveWidth) * ratio);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicators[i].getLayoutParams();

            // 只有宽度变化时才更新布局
            if (lp.width != width) {
                lp.width = width;
                indicators[i].setLayoutParams(lp);
            }

            // 只有状态变更时才更换背景
            boolean shouldBeActive = ratio > 0.5f;
            // The drawable flips only when the ratio crosses 0.5, so in the example above
            // indicator 1 turns active once the offset exceeds 0.5; at exactly 0.5 neither
            // indicator counts as active.
            Object tag = indicators[i].getTag();
            // A missing tag counts as inactive.
            boolean isCurrentlyActive = tag != null && (boolean) tag;

            if (isCurrentlyActive != shouldBeActive) {
                indicators[i].setBackgroundResource(
                        shouldBeActive ? R.drawable.ah_aic_indicator_active : R.drawable.ah_aic_indicator_inactive
                );
                indicators[i].setTag(shouldBeActive);
            }
        }
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * RecyclerView 适配器，用于 ViewPager2
     */
    public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.ViewHolder> {

        private GuideAdapter() {
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a bare ImageView; its layout params are set first because
            // preparePromoView reads and edits them.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            preparePromoView(imageView);
            return new ViewHolder(imageView);
        }

        /**
         * Binding only swaps the drawable; the scale type and overlay were set once at creation,
         * so recycled holders keep them.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageResource(GUIDE_IMAGES[position]);
        }

        @Override
        public int getItemCount() {
            return GUIDE_IMAGES.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
