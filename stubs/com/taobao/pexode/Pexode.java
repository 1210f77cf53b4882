// Stand-in for the Pexode decoder registry (outside SDK): installed decoders, newest first, and the global switches.
package com.taobao.pexode;

import android.content.Context;

import com.taobao.pexode.decoder.Decoder;
import com.taobao.pexode.decoder.SystemDecoder;
import com.taobao.pexode.mimetype.MimeType;
import com.taobao.tcommon.core.BytesPool;

import java.util.ArrayList;
import java.util.List;

/**
 * Decoders are kept newest first, starting with only the system decoder; prepare does nothing
 * here, and the bytes pool and cancel switch are stored but never read.
 */
public class Pexode {
    private static final List<Decoder> sDecoders = new ArrayList<>();
    private static BytesPool sBytesPool;
    private static boolean sCancellable;

    static {
        sDecoders.add(new SystemDecoder());
    }

    public static synchronized boolean canSupport(MimeType mimeType) {
        return !getAllSupportDecoders(mimeType).isEmpty();
    }

    public static synchronized List<Decoder> getAllSupportDecoders(MimeType mimeType) {
        List<Decoder> found = new ArrayList<>();
        for (Decoder decoder : sDecoders) {
            if (decoder.isSupported(mimeType)) {
                found.add(decoder);
            }
        }
        return found;
    }

    public static synchronized void installDecoder(Decoder decoder) {
        sDecoders.add(0, decoder);
    }

    public static synchronized void uninstallDecoder(Decoder decoder) {
        sDecoders.remove(decoder);
    }

    public static void forceDegrade2System(boolean force) {
        DecodeHelper.instance().forcedDegrade2System = force;
    }

    public static void forceDegrade2NoAshmem(boolean force) {
        DecodeHelper.instance().forcedDegrade2NoAshmem = force;
    }

    public static void enableCancellability(boolean enable) {
        sCancellable = enable;
    }

    public static void setBytesPool(BytesPool bytesPool) {
        sBytesPool = bytesPool;
    }

    public static void prepare(Context context) {
    }
}
