/*
 * Reads popup display options from a JSON object: background, animation key, tap and pan
 * dismissal, heights, close blocking, loading, biz id and content color. Each key has a default.
 * Heights are fractions of the available size; parsing clamps them into the range 0 to 1 and keeps
 * originHeight no greater than maxHeight. The animation key is resolved to an animation object
 * through AKTransitionAniamtions. After parsing, only originHeight and matchContent can be
 * changed, through their setters.
 */
package com.taobao.android.abilitykit.ability.pop.model;

import android.graphics.Color;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.ability.pop.animation.IAKPopAnimation;
import com.taobao.android.abilitykit.utils.JsonUtil;

public class AKPopConfig {

    private static final String DEFAULT_ANIMATION_KEY = "fadeInOut";
    private static final boolean DEFAULT_ENABLE_PAN = false;
    private static final float DEFAULT_HEIGHT_PERCENT = 0.9F;
    public static final String TAK_ABILITY_MATCH_CONTENT = "matchContent";
    private static final String TAK_ABILITY_SHOULD_BLOCK_CLOSE = "shouldBlockClose";
    private static final String TAK_ABILITY_BIZ_ID = "bizId";
    private static final String TAK_ABILITY_SHOW_LOADING = "showLoading";
    public static final String TAK_ABILITY_SHOW_POP_BACKGROUND_MODE = "backgroundMode";
    public static final String TAK_ABILITY_SHOW_POP_ANIMATION = "animation";
    public static final String TAK_ABILITY_SHOW_POP_BACKGROUND_STYLE = "backgroundStyle";
    public static final String TAK_ABILITY_SHOW_POP_MAX_HEIGHT = "maxHeight";
    public static final String TAK_ABILITY_SHOW_POP_INIT_SHOW_HEIGHT = "originHeight";

    public static final String TAK_ABILITY_SHOW_POP_PAN_ENABLE = "panEnable";
    public static final String TAK_ABILITY_SHOW_POP_TAP_TO_DISMISS_ENABLE = "tapEnable";

    public static final float SIZE_MATCH_CONTENT = -2.0F;
    public static final float SIZE_FULL = 1.0F;
    private String mBizId;
    /**
     * show background mode of pop
     */
    private String mBackgroundMode;

    private String mBackgroundStyle;
    /**
     * show pop mode, if no set in params, use {@link AKPopConfig#DEFAULT_ANIMATION_KEY} as default
     */
    private String mAnimationKey;

    /**
     * Tap-to-dismiss defaults on; pan defaults off.
     */
    private boolean mEnableTap = true;
    private boolean mEnablePan = DEFAULT_ENABLE_PAN;
    /**
     * show pop init height, if this value greater on 1.0F mean expand to full screen
     */
    private float mOriginHeight;
    /**
     * pop max height, if this value greater on 1.0F mean expand to full screen
     */
    private float mMaxHeight;

    private boolean mMatchContent;

    private boolean mCloseBlock = false;

    private boolean mShowLoading = false;

    /**
     * Stays transparent when "contentBackColor" is absent or cannot be parsed.
     */
    private int mContentBgColor = Color.TRANSPARENT;

    @Nullable
    private IAKPopAnimation mPopAnimation;

    /**
     * Instances come only from initWithJson.
     */
    private AKPopConfig() {
        //no op
    }

    public static AKPopConfig initWithJson(@Nullable JSONObject data) {
        AKPopConfig config = new AKPopConfig();
        config.mBackgroundMode = JsonUtil.getString(data,TAK_ABILITY_SHOW_POP_BACKGROUND_MODE, "normal");
        config.mAnimationKey = JsonUtil.getString(data,TAK_ABILITY_SHOW_POP_ANIMATION, DEFAULT_ANIMATION_KEY);

        // The lookup result may be null, and getPopAnimation is marked nullable to match.
        config.mPopAnimation = AKTransitionAniamtions.getAnimation(config.mAnimationKey);
        config.mBackgroundStyle = JsonUtil.getString(data,TAK_ABILITY_SHOW_POP_BACKGROUND_STYLE, "");
        config.mEnableTap = JsonUtil.getBoolean(data,TAK_ABILITY_SHOW_POP_TAP_TO_DISMISS_ENABLE, true);
        config.mEnablePan = JsonUtil.getBoolean(data,TAK_ABILITY_SHOW_POP_PAN_ENABLE, DEFAULT_ENABLE_PAN);
        config.mOriginHeight = JsonUtil.getFloat(data,TAK_ABILITY_SHOW_POP_INIT_SHOW_HEIGHT, DEFAULT_HEIGHT_PERCENT);
        // maxHeight defaults to the raw originHeight before clamping: an originHeight of 1.5 with
        // no maxHeight gives 1.5 for both, and both are later clamped to 1.
        config.mMaxHeight = JsonUtil.getFloat(data,TAK_ABILITY_SHOW_POP_MAX_HEIGHT, config.mOriginHeight);

        config.mMatchContent = JsonUtil.getBoolean(data, TAK_ABILITY_MATCH_CONTENT,false);

        //如果 originHeight 不在 0f ~ 1f 之间，重置 originHeight
        if (config.mOriginHeight <= 0F || config.mOriginHeight > 1F) {
            // Values at or below 0 become 0, and values above 1 become 1; for example -0.3 gives
            // 0, 1.2 gives 1 and 0.5 is kept. NaN fails both comparisons and passes through
            // unchanged.
            config.mOriginHeight = config.mOriginHeight > 0F ? 1F : 0F;
        }

        //如果 maxHeight 不在 0f ~ 1f 之间，重置 maxHeight
        if (config.mMaxHeight <= 0F || config.mMaxHeight > 1F) {
            config.mMaxHeight = config.mMaxHeight > 0F ? 1F : 0F;
        }

        //如果 originHeight 大于 maxHeight，设置 originHeight 为 maxHeight
        if (config.mOriginHeight > config.mMaxHeight) {
            // With the default originHeight of 0.9 and a maxHeight of 0.6, originHeight becomes
            // 0.6.
            config.mOriginHeight = config.mMaxHeight;
        }

        config.mCloseBlock = JsonUtil.getBoolean(data,TAK_ABILITY_SHOULD_BLOCK_CLOSE,false);

        config.mShowLoading = JsonUtil.getBoolean(data,TAK_ABILITY_SHOW_LOADING,false);

        config.mBizId = JsonUtil.getString(data,TAK_ABILITY_BIZ_ID,"");

        // This key is a literal rather than one of the constants above.
        String bgColor = JsonUtil.getString(data,"contentBackColor",null);
        if (bgColor != null) {
            try {
                // Color.parseColor accepts #RRGGBB, #AARRGGBB and some color names, and throws
                // IllegalArgumentException for other input, which leaves the transparent default
                // in place.
                int color = Color.parseColor(bgColor);
                config.mContentBgColor = color;
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }

        return config;
    }

    @Nullable
    public String getBackgroundMode() {
        return mBackgroundMode;
    }

    @Nullable
    public String getBackgroundStyle() {
        return mBackgroundStyle;
    }

    public boolean getCloseBlock() {
        return mCloseBlock;
    }

    public int getContentBgColor() {
        return mContentBgColor;
    }

    public float getMaxHeight() {
        return mMaxHeight;
    }


    public boolean isMatchContent() {
        return mMatchContent;
    }

    public void setMatchContent(boolean matchContent) {
        mMatchContent = matchContent;
    }

    public float getOriginHeight() {
        return mOriginHeight;
    }

    /**
     * Unlike initWithJson, this setter does no clamping, so callers must keep the value between 0
     * and maxHeight themselves.
     */
    public void setOriginHeight(float height) {
        mOriginHeight = height;
    }

    @Nullable
    public IAKPopAnimation getPopAnimation() {
        return mPopAnimation;
    }

    public boolean getShowLoading() {
        return mShowLoading;
    }

    public boolean isEnablePan() {
        return mEnablePan;
    }

    public boolean isEnableTap() {
        return mEnableTap;
    }

}
