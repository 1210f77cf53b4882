/*
 * Holds the styling of a text run in rich text: colors, font size, underline, bold, corner radius,
 * jump URL and extra attributes.
 */
package com.briretec.dinamicX.dto;

import com.alibaba.fastjson.JSONObject;

public class DXRichTextContentTextParam {
    public String backgroundColor;
    public String textColor;
    public int fontSize;
    public boolean hasUnderline; // 是否有下画线
    public boolean isBold;
    public String jumpUrl;
    public int backgroundCornerRadius;  // 背景颜色圆角半径
    public JSONObject customAttribute;
}
