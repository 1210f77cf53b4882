/*
 * The Builder fills in a single view before build returns it. The caller then sets the mask data,
 * the scene type and a dismiss callback, and calls show. show attaches the view full-window to the
 * activity's decor view. dismiss removes the view and reports whether the user skipped all, which
 * lets NoviceGuideSet chain guides. The dim layer and the hole are both painted on each draw from
 * where the focused view currently is.
 */
package com.briretec.ahdxcontainer.view.noviceguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * One onboarding mask: dims the page except a rounded hole around the focused card, with the tip
 * text, a button that moves on and, when asked, a "skip all" link. Showing it records the card's
 * guide as shown for the scene.
 */
public class NoviceGuideView extends FrameLayout {

    private View focusView;
    private int radius;
    private Activity relyActivity;
    private MaskItemData curMaskData;
    private MaskInfo maskInfo;
    private Map<String, String> extUtParaMap;
    private String sceneType;
    private DismissCallBack dismissCallBack;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView tipsView;
    private final TextView btnView;
    private final TextView skipAllView;

    private NoviceGuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; without this the mask and the hole would never be
        // painted.
        setWillNotDraw(false);
        // A software layer gives the CLEAR paint an offscreen buffer to erase, so the hole shows
        // the page rather than a black patch.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Black with alpha 0xB3, which is 179 of 255, or about 70% opaque.
        maskPaint.setColor(0xB3000000);
        // CLEAR erases pixels wherever it draws, which turns the rounded rect into a transparent
        // hole.
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Being clickable makes the mask consume touches, so they do not reach the page
        // underneath.
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        btnView = new TextView(context);
        btnView.setTextColor(Color.BLACK);
        btnView.setBackgroundColor(Color.WHITE);
        // 8dp in pixels. At density 3.0 this gives 24 px, so the button gets 48 px side padding
        // and 24 px top and bottom padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        btnView.setPadding(pad * 2, pad, pad * 2, pad);
        skipAllView = new TextView(context);
        skipAllView.setTextColor(Color.WHITE);
        skipAllView.setText("跳过全部");
        skipAllView.setPadding(pad, pad, pad, pad);
        box.addView(tipsView);
        box.addView(btnView);
        box.addView(skipAllView);
        // The tip, the button and the skip link stay centred, whatever the position of the hole.
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The button dismisses with isSkipAll false and the link with true; the callback decides
        // what comes next.
        btnView.setOnClickListener(v -> dismiss(false));
        skipAllView.setOnClickListener(v -> dismiss(true));
    }

    /**
     * Each setter writes straight into the one view made in the constructor, so calling build
     * twice returns the same instance.
     */
    public static class Builder {
        private final NoviceGuideView view;

        public Builder(Activity activity) {
            view = new NoviceGuideView(activity);
        }

        public Builder focusView(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder setRadius(int radius) {
            view.radius = radius;
            return this;
        }

        /**
         * This activity, not the builder's, supplies the window; if it is left unset, show does
         * nothing.
         */
        public Builder setRelyActivity(Activity activity) {
            view.relyActivity = activity;
            return this;
        }

        public Builder setTips(String tips) {
            view.tipsView.setText(tips);
            return this;
        }

        public Builder setBtnText(String btnText) {
            view.btnView.setText(btnText);
            return this;
        }

        public Builder setShowSkipAll(boolean showSkipAll) {
            view.skipAllView.setVisibility(showSkipAll ? VISIBLE : GONE);
            return this;
        }

        public NoviceGuideView build() {
            return view;
        }
    }

    public void setCurMaskData(MaskItemData curMaskData) {
        this.curMaskData = curMaskData;
    }

    public MaskItemData getCurMaskData() {
        return curMaskData;
    }

    public void setMaskInfo(MaskInfo maskInfo) {
        this.maskInfo = maskInfo;
    }

    public void setExtUtParaMap(Map<String, String> extUtParaMap) {
        this.extUtParaMap = extUtParaMap;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    /** Puts the mask over the activity's window and records it as shown. */
    public void show() {
        // Returning here also skips the shown record, so a guide that never appeared is not marked
        // as shown.
        if (relyActivity == null || relyActivity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) relyActivity.getWindow().getDecorView();
        // As the decor view's last child, the mask draws above all page content.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The shown record needs the mask data; sceneType is passed on even when it was never set.
        if (curMaskData != null) {
            NoviceGuideUtils.setMaskShown(sceneType, curMaskData.userId);
        }
    }

    public void dismiss(boolean isSkipAll) {
        // Removal runs only while the view is attached, so a second dismiss does not fail, though
        // the callback fires again.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // The callback runs after removal, so the next guide it shows goes onto a window this one
        // has already left.
        if (dismissCallBack != null) {
            dismissCallBack.onDismiss(isSkipAll);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is dimmed first, and the hole is then cleared out of that layer.
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        // With no focus view, or one that is not shown, the whole page stays dimmed with no hole.
        if (focusView != null && focusView.isShown()) {
            Rect rect = new Rect();
            // Only the visible part of the card is covered, so a card partly off screen gets a
            // clipped hole.
            focusView.getGlobalVisibleRect(rect);
            int[] self = new int[2];
            getLocationOnScreen(self);
            // Subtracts this view's screen origin. A rect at (100, 300) stays put with the mask at
            // (0, 0), and moves to (100, 250) with the mask at (0, 50).
            rect.offset(-self[0], -self[1]);
            // One radius, in pixels, is used for both corners; the default 0 gives square corners.
            canvas.drawRoundRect(new RectF(rect), radius, radius, holePaint);
        }
    }
}
