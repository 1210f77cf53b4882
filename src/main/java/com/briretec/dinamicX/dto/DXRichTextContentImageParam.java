/*
 * Holds the size and side spacing of an image inside rich text.
 */
package com.briretec.dinamicX.dto;

public class DXRichTextContentImageParam {
    public float width;
    public float height;
    public float leftSpacing;  // 左边间距的宽度
    public float rightSpacing;  // 右边间距的宽度
}
