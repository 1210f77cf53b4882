/*
 * Shows a tip bubble with a title, a close icon and an arrow above or below it, and keeps the
 * bubble pinned to an anchor view inside a parent. setHost applies the TipStyle, sets the title
 * and attaches layout and scroll listeners to the anchor's ViewTreeObserver. Each callback runs
 * changeTipsLocation, which reads the screen positions of anchor and parent and sets this view's X
 * and Y in the parent's coordinates. Closing hides the view, detaches the listeners and records
 * the tip as shown through AHTipsUtil. If the context is a LifecycleOwner, its ON_DESTROY also
 * detaches the listeners.
 */
package com.briretec.ahdxcontainer.view.tips;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.briretec.ahdxcontainer.R;
import com.briretec.dinamicX.utils.AHDxLog;
import com.briretec.dinamicX.utils.DXUserTrackUtil;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.log.DXLog;

import java.util.HashMap;

public class AHTipsView extends ConstraintLayout implements View.OnClickListener, LifecycleObserver {

    private static final String TAG = "AHTipsView";
    private TextView mTvTitle;
    private ImageView mIvClose;

    private View mAnchorView;
    private int mAnchorViewWidth;
    private int mAnchorViewHeight;
    private final int[] mAnchorViewLocation = new int[2];

    private View mParentView;
    private final int[] mParentLocation = new int[2];
    private int mTipsViewWidth;
    private int mTipsViewHeight;

    private AHTipsData mTipData;
    private Callback mCallback;

    private ImageView mIvArrowTop;
    private ImageView mIvArrowBottom;
    /**
     * Gravity.BOTTOM puts the arrow under the bubble and the bubble above the anchor; Gravity.TOP
     * places the bubble below the anchor. Without a TipStyle, initData picks BOTTOM.
     */
    private int mTipsArrowLocation;
    /**
     * Holds only LEFT, CENTER or RIGHT after initData, and sets both the arrow inset and the
     * anchor edge the bubble aligns to.
     */
    private int mTipsArrowGravity;
    private int mTipsArrowWidth;
    /**
     * Inset of the arrow from the bubble's left or right edge.
     */
    private final int mArrowOffsetX = ScreenUtils.dp2px(12);

    /**
     * Title max width used when the style gives none.
     */
    private final int mMaxWidth = ScreenUtils.dp2px(196);
    /**
     * While set, every reposition hides the tip instead.
     */
    private boolean isPauseMove = false;

    private float mTipYOffset = 0f;
    private float mTipXOffset = 0f;
    private float mTipMaxWidth = 0f;

    private final ViewTreeObserver.OnGlobalLayoutListener mViewTreeGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Layout passes supply the measured sizes changeTipsLocation needs, so the first
            // positioning happens here.
            if (mAnchorView != null && mParentView != null) {
                changeTipsLocation();
            } else {
                setVisibility(View.GONE);
            }
        }
    };
    private final ViewTreeObserver.OnScrollChangedListener mViewTreeScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            changeTipsLocation();
        }
    };

    public interface Callback {
        void onClosed(AHTipsData AHTipsData);
    }

    public AHTipsView(Context context) {
        super(context);
        init(context);
    }

    public AHTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AHTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void addCurrListeners() {
        // Removing first keeps repeated calls from registering the same listeners twice on one
        // anchor.
        removeCurrListeners();
        if (mAnchorView != null) {
            mAnchorView.getViewTreeObserver().addOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
            mAnchorView.getViewTreeObserver().addOnScrollChangedListener(mViewTreeScrollChangedListener);
        }
    }

    private void changeTipsLocation() {
        if (mAnchorView == null || mParentView == null || isPauseMove) {
            setVisibility(View.GONE);
            return;
        }
        try {
            // Measured sizes are read on each call, so the result depends on a measure pass having
            // run for both views; before one runs they are zero.
            mAnchorViewWidth = mAnchorView.getMeasuredWidth();
            mAnchorViewHeight = mAnchorView.getMeasuredHeight();
            mTipsViewWidth = getMeasuredWidth();
            mTipsViewHeight = getMeasuredHeight();
            mTipsArrowWidth = getIvArrow().getMeasuredWidth();
            mAnchorView.getLocationOnScreen(mAnchorViewLocation);

            int currentAnchorLeft = mAnchorViewLocation[0];
            int currentAnchorTop = mAnchorViewLocation[1];
            // An anchor at or before the screen origin on both axes, for example scrolled off
            // above and to the left, hides the tip.
            if (currentAnchorLeft > 0 || currentAnchorTop > 0) {
                setVisibility(View.VISIBLE);
                mParentView.getLocationOnScreen(mParentLocation);
                float parentLeft = mParentLocation[0];
                float parentTop = mParentLocation[1];

                int currentAnchorCenterX = currentAnchorLeft + (mAnchorViewWidth / 2);
                float targetLeft;

                // Called after the widths above are stored, because setIvArrowX uses
                // mTipsViewWidth and mTipsArrowWidth.
                setIvArrowX(mTipsArrowGravity);
                // anything other than left or right is centered on the anchor
                switch (mTipsArrowGravity) {
                    case Gravity.LEFT:
                        targetLeft = currentAnchorLeft;
                        break;
                    case Gravity.RIGHT:
                        targetLeft = currentAnchorLeft + mAnchorViewWidth - mTipsViewWidth;
                        break;
                    default:
                        targetLeft = currentAnchorCenterX - (mTipsViewWidth / 2.0f);
                        break;
                }
                // Example for CENTER: anchor left 100 and width 80 give centre 140. A 120-wide tip
                // gives targetLeft 80, and with parent left 20 and no offset X is 60.
                setX(targetLeft - parentLeft + mTipXOffset);

                // Example: anchor top 500, tip height 60, anchor height 40, parent top 100 and no
                // offset give Y 340 with the arrow at the bottom, or 440 with it on top.
                if (mTipsArrowLocation == Gravity.BOTTOM) {
                    setY(currentAnchorTop - mTipsViewHeight + mTipYOffset - parentTop);
                } else {
                    setY(currentAnchorTop + mAnchorViewHeight + mTipYOffset - parentTop);
                }
            } else {
                setVisibility(View.GONE);
            }
        } catch (Exception e) {
            DXLog.e(TAG, "changeTipsLocation error: " + e);
            setVisibility(View.GONE);
        }
    }

    private void close() {
        setVisibility(View.GONE);
        // Listeners are removed before the anchor is cleared, since removal goes through
        // mAnchorView; the view itself stays in its parent.
        removeCurrListeners();
        mAnchorView = null;
    }

    private View getIvArrow() {
        return mTipsArrowLocation == Gravity.BOTTOM ? mIvArrowBottom : mIvArrowTop;
    }

    private void init(Context context) {
        // Only a LifecycleOwner context lets ON_DESTROY detach the listeners; otherwise that is
        // left to close or AHTipsUtil.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
        View.inflate(getContext(), R.layout.ahdxc_view_tips, this);
        mIvArrowTop = findViewById(R.id.iv_tips_arrow_top);
        mIvArrowBottom = findViewById(R.id.iv_tips_arrow_bottom);
        mTvTitle = findViewById(R.id.tips_tv_title);
        mIvClose = findViewById(R.id.tips_iv_close);
        mIvClose.setOnClickListener(this);
    }

    /**
     * Every style field is overwritten in both branches, so no style from a previous host carries
     * over. Example: tipsArrowGravity 2 maps to RIGHT, and tipMaxWidth 0 falls back to mMaxWidth.
     */
    private void initData(@NonNull AHTipsData AHTipsData) {
        AHTipsData.TipStyle tipStyle = AHTipsData.tipStyle;
        if (tipStyle == null) {
            mTipsArrowLocation = Gravity.BOTTOM;
            mTipsArrowGravity = Gravity.CENTER;

            mTipYOffset = 0;
            mTipXOffset = 0;
            mTipMaxWidth = 0;
        } else {
            if ("bottom".equals(tipStyle.tipsArrowLocation)) {
                mTipsArrowLocation = Gravity.BOTTOM;
            } else {
                mTipsArrowLocation = Gravity.TOP;
            }

            if (tipStyle.tipsArrowGravity == 0) {
                mTipsArrowGravity = Gravity.LEFT;
            } else if (tipStyle.tipsArrowGravity == 1) {
                mTipsArrowGravity = Gravity.CENTER;
            } else {
                mTipsArrowGravity = Gravity.RIGHT;
            }
            mTipXOffset = ScreenUtils.dp2px(tipStyle.tipXOffset);
            mTipYOffset = ScreenUtils.dp2px(tipStyle.tipYOffset);
            if (tipStyle.tipMaxWidth <= 0) {
                mTipMaxWidth = 0;
            } else {
                mTipMaxWidth = ScreenUtils.dp2px(tipStyle.tipMaxWidth);
            }
        }

        if (mTipMaxWidth > 0) {
            mTvTitle.setMaxWidth((int) mTipMaxWidth);
        } else {
            mTvTitle.setMaxWidth(mMaxWidth);
        }

        // Only the arrow on the chosen side is shown, and getIvArrow returns that same one for
        // measuring and placing.
        mIvArrowTop.setVisibility(mTipsArrowLocation == Gravity.TOP ? VISIBLE : GONE);
        mIvArrowBottom.setVisibility(mTipsArrowLocation == Gravity.BOTTOM ? VISIBLE : GONE);
    }

    private void removeCurrListeners() {
        if (mAnchorView != null) {
            mAnchorView.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeGlobalLayoutListener);
            mAnchorView.getViewTreeObserver().removeOnScrollChangedListener(mViewTreeScrollChangedListener);
        }
    }

    private void setIvArrowX(int gravity) {
        // Example with a 120px tip, a 16px arrow and a 36px inset: LEFT puts the arrow at 36,
        // RIGHT at 68, and anything else at 52.
        switch (gravity) {
            case Gravity.LEFT:
                getIvArrow().setX(mArrowOffsetX);
                break;
            case Gravity.RIGHT:
                getIvArrow().setX(mTipsViewWidth - mTipsArrowWidth - mArrowOffsetX);
                break;
            default:
                getIvArrow().setX(mTipsViewWidth / 2.0f - mTipsArrowWidth / 2.0f);
                break;
        }
    }

    private void trackClick() {
        // Skipped when the data or tracking fields are missing; sends the tip's id and title with
        // the click spm and evct.
        if (mTipData == null) return;
        AHTipsData.TipUt AHTipsUT = mTipData.tipUt;
        AHTipsData.Data data = mTipData.data;
        if (AHTipsUT == null || data == null) {
            return;
        }
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("tipsId", data.tipsId);
        argsMap.put("tipsTitle", data.tipsTitle);
        DXUserTrackUtil.viewClicked(AHTipsUT.spmClick, AHTipsUT.evct, "", argsMap, false);
    }

    private void trackExposure() {
        if (mTipData == null) return;
        AHTipsData.TipUt AHTipsUT = mTipData.tipUt;
        AHTipsData.Data data = mTipData.data;
        if (AHTipsUT == null || data == null) {
            return;
        }
        HashMap<String, String> argsMap = new HashMap<>();
        argsMap.put("tipsId", data.tipsId);
        argsMap.put("tipsTitle", data.tipsTitle);
        // Passes this view along with the exposure spm. It is called from setHost, so every
        // re-host calls it again.
        DXUserTrackUtil.viewExposureBind(AHTipsUT.spmExposure, this, AHTipsUT.evct, "", argsMap, false);
    }

    @Override
    public void onClick(View v) {
        // close runs even with no data. The shown flag, which makes AHTipsUtil.showTips skip this
        // sceneType and tipsId afterwards, along with tracking and the callback, needs data.
        if (v.getId() == R.id.tips_iv_close) {
            close();
            if (mTipData != null && mTipData.data != null) {
                AHTipsUtil.setTipsShown(mTipData.sceneType, mTipData.data.tipsId);
                trackClick();
                if (mCallback != null) {
                    mCallback.onClosed(mTipData);
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        try {
            AHDxLog.d(TAG, "onDestroy:");
            removeCurrListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect at the next layout or scroll callback, which hides the tip.
     */
    public void pauseMove() {
        isPauseMove = true;
    }

    /**
     * Goes through the close icon's click, so it runs onClick; the return value is false in every
     * case.
     */
    public boolean performCloseClick() {
        if (mIvClose != null) {
            mIvClose.performClick();
        }
        return false;
    }

    public void resumeMove() {
        isPauseMove = false;
        // Repositions at once instead of waiting for the next callback.
        changeTipsLocation();
    }

    public void setHost(View parent, View anchor, AHTipsData AHTipsData) {
        // The parent is stored first, since the listeners attached by the private setHost position
        // the tip against it. This entry passes a null callback, so onClosed never fires for tips
        // hosted here.
        mParentView = parent;
        setHost(anchor, AHTipsData, null);
    }

    /**
     * Returns early on a missing anchor, data or title, after detaching the previous anchor through
     * close(). initData runs before close(), so the new style is used. close() detaches the old
     * anchor before it is replaced. The tip stays INVISIBLE until the first layout callback
     * positions it.
     */
    private void setHost(View anchor, AHTipsData AHTipsData, Callback callback) {
        if (anchor == null || AHTipsData == null || AHTipsData.data == null
                || TextUtils.isEmpty(AHTipsData.data.tipsTitle)) {
            close();
            return;
        }
        initData(AHTipsData);
        close();
        mAnchorView = anchor;
        mTipData = AHTipsData;
        mCallback = callback;
        // Attached after mAnchorView is set so the listeners go to the new anchor.
        addCurrListeners();
        setVisibility(View.INVISIBLE);
        mTvTitle.setText(mTipData.data.tipsTitle);
        trackExposure();
    }
}
