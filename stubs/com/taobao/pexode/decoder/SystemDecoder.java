// Stand-in for Pexode's system decoder (outside SDK): Android's BitmapFactory for JPEG, PNG and WebP.
package com.taobao.pexode.decoder;

import android.graphics.BitmapFactory;

import com.taobao.pexode.PexodeOptions;
import com.taobao.pexode.PexodeResult;
import com.taobao.pexode.common.DegradeEventListener;
import com.taobao.pexode.entity.RewindableStream;
import com.taobao.pexode.exception.PexodeException;
import com.taobao.pexode.mimetype.DefaultMimeTypes;
import com.taobao.pexode.mimetype.MimeType;

import java.io.IOException;

/**
 * Decodes the whole stream with BitmapFactory and ignores the options and the listener, so
 * bounds-only decoding, sample size and bitmap reuse do nothing here.
 */
public class SystemDecoder implements Decoder {
    @Override
    public boolean isSupported(MimeType mimeType) {
        return DefaultMimeTypes.JPEG.isSame(mimeType) || DefaultMimeTypes.PNG.isSame(mimeType) || DefaultMimeTypes.WEBP.isSame(mimeType);
    }

    @Override
    public PexodeResult decode(RewindableStream inputStream, PexodeOptions options, DegradeEventListener listener) throws PexodeException, IOException {
        return PexodeResult.wrap(BitmapFactory.decodeStream(inputStream));
    }
}
