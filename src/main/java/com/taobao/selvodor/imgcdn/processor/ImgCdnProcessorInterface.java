/*
 * Contract for rewriting an image URL so that it requests a given pixel width.
 */
package com.taobao.selvodor.imgcdn.processor;

import androidx.annotation.NonNull;

public interface ImgCdnProcessorInterface {
    String process(@NonNull String imgUrl, int width);
}
