/*
 * Measures how wide the first argument's text renders with an Android Paint and returns the result
 * in a JSONObject. An optional second argument is a style string parsed by
 * DXDataUtils.paramsToMap; it can set the font size and bold. Width is reported in dp as a string,
 * and height is always "0".
 */
package com.briretec.dinamicX.dataparser;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briretec.dinamicX.utils.DXDataUtils;
import com.briretec.dinamicX.utils.ScreenUtils;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser;

import java.util.Map;

/**
 *  数据计算，给出文本的宽度高度
 */
public class DXDataParserAh_getTextSize extends DXAbsDinamicDataParser {
    public static final long DX_PARSER_AH_GETTEXTSIZE = -2914573087998773834L;

    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_IS_BOLD = "isBold";

    @Override
    public Object evalWithArgs(Object[] args, DXRuntimeContext context) {
        // No arguments gives null, while an empty text gives a result with both fields "0" and
        // never creates a Paint.
        if (args == null || args.length == 0) {
            return null;
        }

        JSONObject result = new JSONObject();
        String text = (String) args[0];
        if (TextUtils.isEmpty(text)) {
            result.put("width", "0");
            result.put("height", "0");
            return result;
        }

        // A new Paint keeps its default text size and typeface unless the style string overrides
        // them.
        Paint paint = new Paint();
        if (args.length >= 2) {
            Map<String, String> textStyleInfo = DXDataUtils.paramsToMap((String) args[1]);
            if (textStyleInfo != null) {
                if (textStyleInfo.containsKey(KEY_FONT_SIZE)) {
                    // An unparsable size becomes -1 and is skipped like any non-positive size. A
                    // valid size is treated as dp and converted to pixels, because measureText
                    // works in pixels.
                    float fontSize = DXDataUtils.safeParseFloat(textStyleInfo.get(KEY_FONT_SIZE), -1);
                    if (fontSize > 0) {
                        paint.setTextSize(ScreenUtils.dp2px(fontSize));
                    }
                }
                if (textStyleInfo.containsKey(KEY_IS_BOLD)) {
                    boolean boldFlag = DXDataUtils.safeParseBoolean(textStyleInfo.get(KEY_IS_BOLD), false);
                    if (boldFlag) {
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }
        }

        float textWidth =  paint.measureText(text);
        // The pixel width is converted back to dp before it is stored, so template layout values
        // and the result share one unit.
        result.put("width", String.valueOf((float) ScreenUtils.px2dp(textWidth)));
        result.put("height", "0");
        return result;
    }

}
