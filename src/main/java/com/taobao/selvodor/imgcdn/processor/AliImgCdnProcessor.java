/*
 * Appends a square, quality-90 WebP size suffix to an image URL. The requested width is snapped to
 * a size from a fixed table, unless the URL already ends with "_.webp".
 */
package com.taobao.selvodor.imgcdn.processor;

import androidx.annotation.NonNull;

public class AliImgCdnProcessor implements ImgCdnProcessorInterface {

    private final static int[] ALICDN_SIZE_ARRAY = {40, 80, 120, 160, 200, 240, 270, 300, 320, 360, 400, 440,
        480, 500, 540, 580, 600, 640, 670, 720, 760, 800, 960};

    @Override
    public String process(@NonNull String originUrl, int width) {
        String result = originUrl;
        // check if whether the url is already compressed.
        if (!result.endsWith("_.webp")) {
            // The table is searched for the first entry strictly larger than the width: 250 gives
            // "_270x270q90_.webp", 240 also gives 270, and 960 or more falls back to 960.
            int size = getSimilarSizeForAlicdn(width);
            result = result + "_" + size + "x" + size + "q90_.webp";
        }

        return result;
    }

    private static int getSimilarSizeForAlicdn(int size) {
        for (int similarSize : ALICDN_SIZE_ARRAY) {
            if (similarSize > size) {
                return similarSize;
            }
        }
        return ALICDN_SIZE_ARRAY[ALICDN_SIZE_ARRAY.length - 1];
    }
}
