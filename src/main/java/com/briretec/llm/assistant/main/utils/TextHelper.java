/*
 * Returns the longest prefix of text whose summed per-character widths, measured one char at a
 * time with the given Paint, stay within maxWidth.
 */
package com.briretec.llm.assistant.main.utils;

import android.graphics.Paint;

public class TextHelper {
    private static StringBuilder sb;

    public static String truncateTextByWidth(String text, float maxWidth, Paint paint) {
        sb = new StringBuilder();
        float currentWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            String currentCharStr = String.valueOf(currentChar);
            float charWidth = paint.measureText(currentCharStr);
            currentWidth += charWidth;
            // Stops at the first character that would overflow. Example: with each char 10 wide
            // and maxWidth 25, the result is two characters.
            if (currentWidth > maxWidth) {
                break;
            }else {
                sb.append(currentChar);
            }
        }
        return sb.toString();
    }

}
