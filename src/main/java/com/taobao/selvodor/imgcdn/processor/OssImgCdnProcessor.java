package com.taobao.selvodor.imgcdn.processor;

import androidx.annotation.NonNull;

public class OssImgCdnProcessor implements ImgCdnProcessorInterface {
    @Override
    public String process(@NonNull String imgUrl, int width) {
        String result = imgUrl;
        // check if whether the url is already compressed.
        if (!result.contains("x-oss-process=image")) {
            // Width 918 appends "?x-oss-process=image/resize,w_918/quality,q_90/format,webp" ("&" after a query).
            result = imgUrl + (imgUrl.contains("?") ? "&" : "?") + "x-oss-process=image/resize,w_" + width + "/quality,q_90/format,webp";
        }
        return result;
    }
}
