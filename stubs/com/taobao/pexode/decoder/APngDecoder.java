// Stand-in for Pexode's animated-PNG decoder (outside SDK, native): not loaded here, so it takes no type.
package com.taobao.pexode.decoder;

import com.taobao.pexode.PexodeOptions;
import com.taobao.pexode.PexodeResult;
import com.taobao.pexode.common.DegradeEventListener;
import com.taobao.pexode.entity.RewindableStream;
import com.taobao.pexode.exception.PexodeException;
import com.taobao.pexode.mimetype.MimeType;

public class APngDecoder implements Decoder {
    @Override
    public boolean isSupported(MimeType mimeType) {
        return false;
    }

    @Override
    public PexodeResult decode(RewindableStream inputStream, PexodeOptions options, DegradeEventListener listener) throws PexodeException {
        throw new PexodeException("APNG decoding needs the native library");
    }
}
