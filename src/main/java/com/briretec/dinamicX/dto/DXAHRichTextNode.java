/*
 * Holds one node of rich text: its type (the constants name text, image, link and textWithEmoji),
 * its content, and its parameter strings.
 */
package com.briretec.dinamicX.dto;

public class DXAHRichTextNode {
    public String type;  // 文本:text 图片:image 链接:link
    public String content;
    public String param;
    public String customParam;  // 自定义参数 自定义扩展Key

    public static final String RICH_TEXT_TYPE_IMAGE = "image";
    public static final String RICH_TEXT_TYPE_TEXT = "text";
    public static final String RICH_TEXT_TYPE_LINK= "link";
    public static final String RICH_TEXT_TYPE_TEXT_WITH_EMOJI = "textWithEmoji";
}
