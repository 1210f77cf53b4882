/*
 * Supplies a device identifier and keeps an encoded copy in a file under the app's data directory,
 * so later launches read the file instead of querying the device. getIMEI chooses the source,
 * caches the answer in static fields and, when the value came straight from the device, schedules
 * a background write through encodeIMEIToFile. decodeIMEIfromFile and encodeIMEIToFile use the
 * same M8EncryptionHandler scheme and the same file path.
 */
package com.uc.util.base.device;

import android.text.TextUtils;

import com.uc.util.base.assistant.ExceptionHandler;
import com.uc.util.base.config.UtilsContext;
import com.uc.util.base.endecode.M8EncryptionHandler;
import com.uc.util.base.file.FileUtils;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.string.StringUtils;
import com.uc.util.base.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * <br>功能简述: IMEI工具类
 */
public class IMEIUtil {

    @SuppressWarnings("unused")
    private static final boolean DEBUG = false;
    private static final String TAG = "IMEIUtil";

    public static final String FILE_IMEI = "8B277D535A8C846BDDD370A589B9D93C3B2B6247";

    /**
     * Cached result, fixed once sHasInitIMEI is set, even when it ends up as the text "null".
     */
    private static String sIMEI = "";
    private static boolean sHasInitIMEI = false;

    /**
     * Returns null when the file is missing; the stream is closed in finally whether or not
     * decoding succeeds.
     */
    public static String decodeIMEIfromFile() {
        String imei = null;
        FileInputStream fis = null;
        try {
            final String path = UtilsContext.getAppContext().getApplicationInfo().dataDir +
                    "/UCMobile/userdata/" + FILE_IMEI;
            fis = new FileInputStream(path);
            imei = M8EncryptionHandler.m8DecodeStrFromFile(fis);
        } catch (FileNotFoundException e) {
            ExceptionHandler.processSilentException(e);
        } finally {
            if (fis != null) {
                IoUtils.safeClose(fis);
            }
        }
        return imei;
    }

    public static void encodeIMEIToFile(String imei) {
        if (StringUtils.isEmpty(imei)) {
            return;
        }
        // Uses the platform default charset, then encodes with LOCAL_M8_KEY before writing.
        byte[] bytes = imei.getBytes();
        bytes = M8EncryptionHandler.m8Encode(bytes, M8EncryptionHandler.LOCAL_M8_KEY);
        FileUtils.writeBytes(UtilsContext.getAppContext().getApplicationInfo().dataDir
                + "/UCMobile/userdata/", FILE_IMEI, bytes, 0, bytes.length);
    }

    public static String getIMEI() {
        // insure the context is initialized correctly
        UtilsContext.checkIfContextInitialized();
        if (!sHasInitIMEI && (UtilsContext.getAppContext() != null)) {
            boolean isNeedFlash = false;
            // With no file, a direct lookup is used; with a file that decodes to nothing, it falls
            // back to the direct lookup as well.
            if (isNewInstall()) {
                sIMEI = DeviceUtil.getImeiDirectly();
                isNeedFlash = true;
            } else {
                sIMEI = decodeIMEIfromFile();
                if (TextUtils.isEmpty(sIMEI)) {
                    sIMEI = DeviceUtil.getImeiDirectly();
                    isNeedFlash = true;
                }
            }

            // An empty result is stored as the text "null" and never written to the file.
            if (TextUtils.isEmpty(sIMEI)) {
                sIMEI = "null"; // not know case, just keep
            } else {
                if (isNeedFlash) {
                    // The write runs later on a ThreadManager task, so the file may not exist yet
                    // right after this returns.
                    ThreadManager.post(0, new Runnable() {

                        @Override
                        public void run() {
                            encodeIMEIToFile(sIMEI);
                        }
                    });

                }
            }
            sHasInitIMEI = true;
        }
        return sIMEI;
    }

    /**
     * True only when the file is absent; an exception gives false, so getIMEI then tries to decode
     * the file.
     */
    private static boolean isNewInstall() {
        boolean rl = false;
        try {
            final String path = UtilsContext.getAppContext().getApplicationInfo().dataDir +
                    "/UCMobile/userdata/" + FILE_IMEI;
            File file = new File(path);
            rl = !file.exists();
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
            rl = false;
        }
        return rl;
    }
}
