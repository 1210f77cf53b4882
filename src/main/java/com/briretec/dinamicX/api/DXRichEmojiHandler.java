/*
 * Contract for turning text into a SpannableString with emoji, given JSON data and the TextView
 * showing it.
 */
package com.briretec.dinamicX.api;

import android.text.SpannableString;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/**
 * 描述:富文本返回正文说明
 */
public interface DXRichEmojiHandler {
    SpannableString getTransformedEmojiText(JSONObject jsonObject, String result, TextView textView);
}
