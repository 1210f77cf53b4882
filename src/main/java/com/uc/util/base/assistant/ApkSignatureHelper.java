/*
 * Builds signature strings for APK files and installed packages. getApkFileSign asks
 * PackageManager for an archive's signers, MD5s the base64 form of each, sorts those digests and
 * MD5s their concatenation. getApkSign reads the APK as a JAR instead: loadCertificates drains the
 * manifest entry so its certificates become available, then toHexString turns each encoded
 * certificate into hex and the results are joined. getAppSign returns the first signature of an
 * installed package. Errors go to ExceptionHandler and become null or an empty string.
 */
package com.uc.util.base.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.uc.util.base.endecode.EndecodeUtil;
import com.uc.util.base.io.IoUtils;
import com.uc.util.base.system.BaseSystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkSignatureHelper {
    public static String getApkFileSign(String apkPath, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (packageArchiveInfo != null) {
                Signature[] apkContentsSigners = packageArchiveInfo.signatures;
                // A null signatures array throws here; the catch below turns that into a null
                // result.
                List<String> ls = new ArrayList<>(apkContentsSigners.length);
                for (Signature s : apkContentsSigners) {
                    String apkContentsSign = EndecodeUtil.MD5(EndecodeUtil.base64Encode(s.toByteArray()));
                    ls.add(apkContentsSign);
                }
                // Sorting makes the combined digest independent of the order in which signers are
                // reported.
                Collections.sort(ls);
                StringBuilder apkSb = new StringBuilder();
                for (String content : ls) {
                    apkSb.append(content);
                }
                String apkSignMD5 = EndecodeUtil.MD5(apkSb.toString().getBytes());
                return apkSignMD5;
            }
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
        }
        return null;
    }

    /**
     * Returns an empty string when the file has no manifest entry, no certificates, or fails to
     * open.
     */
    public static String getApkSign(String path, Context context) {
        File apkFile = new File(path);
        StringBuffer msg = new StringBuffer();
        List<String> signs = null;
        try {
            signs = getSignaturesFromApk(apkFile);
        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
        }
        if (signs != null) {
            for (String s : signs) {
                msg.append(s);
            }
        }
        return msg.toString();
    }

    public static String getAppSign(String packageName, Context context) {
        if (packageName == null || context == null) {
            return null;
        } else {
            PackageInfo packageInfo = BaseSystemUtil.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                // Only the first signer is returned, as its character form.
                return packageInfo.signatures[0].toCharsString();
            }
            return null;
        }
    }

    public static String getMyPackageName(Context context) {
        return context.getPackageName();
    }

    private static List<String> getSignaturesFromApk(File apkFile) throws IOException {
        List<String> list = new ArrayList<String>();
        JarFile jarFile = new JarFile(apkFile);
        try {

            // Certificates are read from the manifest entry alone; an APK without it yields an
            // empty list.
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            if (je == null) {
                return list;
            }
            byte[] readBuffer = new byte[8192];

            Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
            if (certs != null) {
                for (Certificate c : certs) {
                    // Holds the hex of the whole encoded certificate, not a digest.
                    String md5 = toHexString(c.getEncoded());
                    list.add(md5);
                }
            }

        } catch (Exception e) {
            ExceptionHandler.processSilentException(e);
        } finally {
            try {
                jarFile.close();
            } catch (IOException e) {
                ExceptionHandler.processSilentException(e);
            }
        }
        return list;
    }

    /**
     * Returns null when the stream is null or reading fails; getCertificates itself returns null
     * for an unsigned entry.
     */
    private static Certificate[] loadCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {
        InputStream is = null;
        try {
            is = jarFile.getInputStream(je);

            if (is == null) {
                return null;
            } else {
                // the entry must be read fully before its certificates are available
                while (is.read(readBuffer, 0, readBuffer.length) != -1) {
                }
                return je.getCertificates();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.safeClose(is);
        }
        return null;
    }

    private static String toHexString(byte[] block) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int len = block.length;
        // Each byte becomes two hex characters, high nibble first.
        char[] buf2 = new char[len * 2];
        for (int i = 0; i < len; i++) {
            byte byte0 = block[i];
            // The mask is needed because >> sign-extends negative bytes; for example 0xA7 shifts
            // to 0xFA, masks to 0xA giving 'a', and its low nibble 7 gives "a7".
            buf2[i * 2 + 0] = hexChars[(byte0 >> 4) & 0x0f];
            buf2[i * 2 + 1] = hexChars[byte0 & 0x0f];
        }
        return new String(buf2);
    }
}
