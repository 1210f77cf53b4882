// Stand-in for Pexode's decoder (outside SDK).
package com.taobao.pexode.decoder;

import com.taobao.pexode.PexodeOptions;
import com.taobao.pexode.PexodeResult;
import com.taobao.pexode.common.DegradeEventListener;
import com.taobao.pexode.entity.RewindableStream;
import com.taobao.pexode.exception.PexodeException;
import com.taobao.pexode.mimetype.MimeType;

import java.io.IOException;

public interface Decoder {
    boolean isSupported(MimeType mimeType);

    PexodeResult decode(RewindableStream inputStream, PexodeOptions options, DegradeEventListener listener) throws PexodeException, IOException;
}
