/*
 * Estimates the width of a like or favorite count widget for a DinamicX evaluator. It builds the
 * real community view off screen, takes its displayed text, measures that text with a TextPaint
 * sized from the font argument and adds fixed spacing. The result is a JSONObject whose "width"
 * key holds the value.
 */
package com.briretec.ahdxcontainer.evaluator;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.briretec.community.ui.AHFavoriteView;
import com.briretec.community.ui.AHLikeView;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.briretec.dinamicX.utils.UtilsContext;

class AHCommunityLikeWidgetUtils {

    public AHCommunityLikeWidgetUtils() {}

    /**
     * Index 0 is padding, 1 blank space, 3 font size and 4 the count, all as strings; optional
     * index 5 shows the default word only when it equals "true". Any widgetType other than
     * "CommunityLike" uses the favorite view.
     */
    public static JSONObject dxEvalLikeWidth(@Nullable Object[] args,String widgetType) {
        JSONObject result = new JSONObject();
        // Fewer than five arguments give width "0" as a string.
        if (args == null || args.length < 5) {
            result.put("width", "0");
            return result;
        }

        try {
            // A non-String argument throws ClassCastException, which the catch below turns into
            // width 60.
            String paddingStringValue = (String)args[0];
            String blankPxStringValue = (String)args[1];
            String iconWidthStringValue = (String)args[2];
            String fontSizeStringValue = (String)args[3];
            String fontContentStringValue = (String)args[4];
            String isShowDefaultWord;
            if (args.length >= 6){
                isShowDefaultWord = (String)args[5];
            }else {
                isShowDefaultWord = "false";
            }
            String itemWidgetString;
            if ("CommunityLike".equals(widgetType)){
                // The view is built only to reuse its formatting of the count; a non-numeric count
                // becomes 0.
                AHLikeView likeView = new AHLikeView(UtilsContext.getContext());
                likeView.setIsShowDefaultWord("true".equals(isShowDefaultWord));
                likeView.setLikeCount(DXDataUtils.safeParseInt(fontContentStringValue, 0));
                CharSequence itemWidgetSpan = likeView.getCurrentText();
                itemWidgetString = String.valueOf(itemWidgetSpan);
            }else {
                AHFavoriteView favoriteView = new AHFavoriteView(UtilsContext.getContext());
                favoriteView.setIsShowDefaultWord("true".equals(isShowDefaultWord));
                favoriteView.setFavoriteCount(DXDataUtils.safeParseInt(fontContentStringValue, 0));
                CharSequence itemWidgetSpan = favoriteView.getCurrentText();
                itemWidgetString = String.valueOf(itemWidgetSpan);
            }

            TextPaint mTextPaint = new TextPaint(new Paint());
            float itemWidgetWidth = 0;
            // Empty text adds no width.
            if (!TextUtils.isEmpty(itemWidgetString)) {
                // Font size falls back to 12 dp when empty or unparsable.
                int textSize = (TextUtils.isEmpty(fontSizeStringValue)) ? 12 : DXDataUtils.safeParseInt(fontSizeStringValue, 12);
                mTextPaint.setTextSize(ScreenUtils.dp2px(textSize));
                itemWidgetWidth = mTextPaint.measureText(itemWidgetString);
            }
            int padding = DXDataUtils.safeParseInt(paddingStringValue, 3);
            int blankPx = DXDataUtils.safeParseInt(blankPxStringValue, 26);
            // Padding defaults to 3 and blank space to 26, so by default total = dp2px(29) + text
            // width; assuming dp2px and px2dp scale by a density of 2 and the text measures 40 px,
            // that is 58 + 40 = 98 px, returned as 49 dp.
            float totalWidth = ScreenUtils.dp2px(blankPx + padding) + itemWidgetWidth;

            // The float width is truncated to whole pixels before conversion back to dp.
            result.put("width", ScreenUtils.px2dp((int) totalWidth));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports a fixed width of 60 as an Integer.
            result.put("width", 60);
        }
        return result;
    }
}
