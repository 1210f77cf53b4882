/*
 * Pipeline stage that AES-encrypts a record's in-memory bytes with AppContext.aesKey, marks the
 * header as encrypted, and then passes the record on. Records that do not qualify, or that fail to
 * encrypt, are forwarded unchanged.
 */
package com.efs.sdk.base.core.pipeline.stage;

import android.app.Application;

import com.efs.sdk.base.core.app.AppContext;
import com.efs.sdk.base.core.common.Logger2;
import com.efs.sdk.base.core.net.NetworkHelper;
import com.efs.sdk.base.core.record.LogRecord;
import com.efs.sdk.base.core.util.crypto.AesUtil;

/**
 * @Package: com.efs.sdk.base.core.pipeline.stage
 */
public final class EncryptProcessor extends Processor {

    public final NetworkHelper encoder;

    public EncryptProcessor() {
        Application application = AppContext.application;
        this.encoder = new NetworkHelper(7);
    }

    @Override
    public final void process(LogRecord logRecord) {
        // Encrypts only when encryption is still 1, the tag is not "wa", the protocol is not 1
        // unless the record is realtime, and the mode is not 1.
        if (!(1 != logRecord.header.encryption)
                && !"wa".equals(logRecord.header.tag)
                && (1 != logRecord.header.protocol || logRecord.options.realtime)
                && 1 != logRecord.header.mode) {
            String str = AppContext.aesKey;
            byte[] bArr = logRecord.data;
            byte[] bArr2 = null;
            this.encoder.getClass();
            try {
                // On an exception the error is logged and bArr2 stays null, so the record is left
                // as it was.
                bArr2 = AesUtil.encrypt(bArr, str);
            } catch (Exception e) {
                Logger2.error("WPK.DE", "aes encrypt error", e);
            }
            if (bArr2 != null) {
                logRecord.data = bArr2;
                logRecord.updateLength();
                // Setting encryption to 2 makes this stage skip the record on any later pass.
                logRecord.header.encryption = 2;
                logRecord.updateLength();
            }
        }
        // Runs in every case, encrypted or not.
        forward(logRecord);
    }
}
