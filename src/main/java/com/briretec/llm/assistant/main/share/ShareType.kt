/*
 * Pairs each share channel with a string value, sent as the tracked type, and a numeric id, used
 * as ShareMenuItem ids; sub-options use 3xx and 4xx ids.
 */
package com.briretec.llm.assistant.main.share

enum class ShareType(val value: String, val id: Int) {
    SHARE_WX_FRIENDS("wx_friends", 1),
    SHARE_WX_MONMENTS("wx_monments", 2),
    SHARE_WX_COPY("wx", 3),
    SHARE_LINK_COPY("url", 4),
    SHARE_MORE("more", 5),
    SHARE_SCREENSHOT("screenshot", 6),
    
    // 子选项（URL分享）
    SHARE_URL_WX_SEND("url_wx_send", 301),
    
    // 图片分享子选项
    SHARE_IMG_WX("img_wx", 401),
    SHARE_IMG_WX_SEND("img_wx_send", 402),
    SHARE_IMG_SAVE("img_save", 403),
    SHARE_IMG_MORE("img_more", 404)
}
