/*
 * Appends a quality-90 WebP parameter suffix carrying the target width, unless the URL already
 * contains "webp;".
 */
package com.taobao.selvodor.imgcdn.processor;

import androidx.annotation.NonNull;

public class UCImgCdnProcessor implements ImgCdnProcessorInterface {

    @Override
    public String process(@NonNull String originUrl, int width) {
        String result = originUrl;
        // check if whether the url is already compressed.
        if (!result.contains("webp;")) {
            // For example, width 918 turns "a.jpg" into "a.jpg;,90,webp;3,918x".
            result = originUrl + ";,90,webp;3," + width + "x";
        }

        return result;
    }
}
